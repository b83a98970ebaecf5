package com.renrero.next.media.audio;

import android.support.annotation.Nullable;

import com.renrero.next.attachments.PendingAudioMessageAttachment;

/**
 * The voice messages recorded and not sent yet, by dialog. The recorder is not in the app, so no
 * dialog has one.
 */
public final class AudioMessageUtils {
    private static final AudioMessageUtils INSTANCE = new AudioMessageUtils();

    private AudioMessageUtils() {
    }

    public static AudioMessageUtils getInstance() {
        return INSTANCE;
    }

    @Nullable
    public PendingAudioMessageAttachment getPendingAttachment(int peerId) {
        return null;
    }
}
