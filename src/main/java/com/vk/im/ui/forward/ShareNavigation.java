package com.vk.im.ui.forward;

import android.app.Activity;
import android.content.Context;

import com.vk.dto.polls.Poll;
import com.vk.im.engine.models.attaches.AttachVideo;

/**
 * Shares what a message holds through the app's sharing screens.
 */
public interface ShareNavigation {
    Class<? extends Activity> getSendActivityClass();

    void shareText(Context context, String text);

    void shareVideo(Context context, AttachVideo attachVideo);

    void sharePoll(Context context, Poll poll);
}
