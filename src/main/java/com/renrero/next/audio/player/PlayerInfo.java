package com.renrero.next.audio.player;

import android.support.annotation.Nullable;

/**
 * The player's track with its position and length in milliseconds, the played part in percent and the buffered
 * part in percent (secondary progress).
 */
public final class PlayerInfo {
    @Nullable
    private final PlayerTrack track;
    private final int position;
    private final int duration;
    private final int secondaryProgress;

    public PlayerInfo(@Nullable PlayerTrack track, int position, int duration, int secondaryProgress) {
        this.track = track;
        this.position = position;
        this.duration = duration;
        this.secondaryProgress = secondaryProgress;
    }

    @Nullable
    public PlayerTrack getTrack() {
        return track;
    }

    public int getPosition() {
        return position;
    }

    public int getDuration() {
        return duration;
    }

    /**
     * Zero while the length is not known yet.
     */
    public int getProgress() {
        return duration > 0 ? (int) (100L * position / duration) : 0;
    }

    public int getSecondaryProgress() {
        return secondaryProgress;
    }
}
