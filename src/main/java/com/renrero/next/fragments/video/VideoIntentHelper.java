package com.renrero.next.fragments.video;

import android.content.Intent;

import com.vk.dto.common.VideoFile;

/**
 * The video that a list's broadcast or result carries, as its "video" extra.
 */
final class VideoIntentHelper {

    private VideoIntentHelper() {
    }

    static VideoFile getVideoFromIntent(Intent intent) {
        return intent.getParcelableExtra("video");
    }
}
