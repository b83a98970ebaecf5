/* Stand-in for ExoPlayer (not served by the registry at the versions the app uses): the members the app calls only. */
package com.google.android.exoplayer2.upstream;

import android.os.SystemClock;

/** Estimates the bitrate from the bytes of the last transfer and its time. */
public final class DefaultBandwidthMeter implements BandwidthMeter, TransferListener<Object> {
    private long startMs;
    private long bytes;
    private long estimate;

    @Override
    public synchronized long getBitrateEstimate() {
        return estimate;
    }

    @Override
    public synchronized void onTransferStart(Object source, DataSpec dataSpec) {
        startMs = SystemClock.elapsedRealtime();
        bytes = 0;
    }

    @Override
    public synchronized void onBytesTransferred(Object source, int bytesTransferred) {
        bytes += bytesTransferred;
    }

    @Override
    public synchronized void onTransferEnd(Object source) {
        long ms = SystemClock.elapsedRealtime() - startMs;
        if (ms > 0) {
            estimate = bytes * 8000 / ms;
        }
    }
}
