package com.renrero.next.media.video;

import com.vk.media.MediaUtils;

/**
 * The video bitrate an upload is encoded at: messages take the low profile, everything else the
 * medium one.
 */
public enum VideoEncoderSettings {
    DEFAULT(MediaUtils.BitrateProfile.getBitrate(1)),
    MESSAGES(MediaUtils.BitrateProfile.getBitrate(0));

    private final int videoBitrate;

    VideoEncoderSettings(int videoBitrate) {
        this.videoBitrate = videoBitrate;
    }

    public int getVideoBitrate() {
        return videoBitrate;
    }
}
