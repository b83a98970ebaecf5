package com.vk.media.player.exo;

import com.vk.analytics.eventtracking.Event;

/**
 * Statistics events of video playback.
 */
final class PlaybackEvents {

    private PlaybackEvents() {
    }

    /** The stream's video came in a size that none of its tracks has. */
    static Event createFormatMismatchEvent(int ownerId, int videoId) {
        return new Event.Builder()
                .setName("PLAYER.FORMAT_MISMATCH")
                .addParam("video", ownerId + "_" + videoId)
                .build();
    }
}
