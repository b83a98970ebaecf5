package com.vk.im.ui.forward;

import android.content.Context;

import com.vk.im.engine.models.attaches.AttachVideo;

/**
 * Opens a message's video in the app's screens.
 */
public interface VideoNavigation {
    void openVideo(Context context, AttachVideo attachVideo);
}
