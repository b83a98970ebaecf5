/* Stand-in for ExoPlayer (not served by the registry at the versions the app uses): the members the app calls only. */
package com.google.android.exoplayer2.util;

/** A position that moves with the clock between start() and stop(). */
public final class StandaloneMediaClock implements MediaClock {
    private final Clock clock;
    private boolean started;
    private long baseUs;
    private long baseElapsedMs;

    public StandaloneMediaClock(Clock clock) {
        this.clock = clock;
    }

    public void start() {
        if (!started) {
            baseElapsedMs = clock.elapsedRealtime();
            started = true;
        }
    }

    public void stop() {
        if (started) {
            resetPosition(getPositionUs());
            started = false;
        }
    }

    public void resetPosition(long positionUs) {
        baseUs = positionUs;
        if (started) {
            baseElapsedMs = clock.elapsedRealtime();
        }
    }

    @Override
    public long getPositionUs() {
        return started ? baseUs + (clock.elapsedRealtime() - baseElapsedMs) * 1000 : baseUs;
    }
}
