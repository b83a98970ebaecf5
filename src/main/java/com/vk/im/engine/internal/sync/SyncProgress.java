package com.vk.im.engine.internal.sync;

/**
 * How far the long poll's thread is in applying the updates it got
 */
public final class SyncProgress {
    private final int done;
    private final int total;

    public SyncProgress(int done, int total) {
        this.done = done;
        this.total = total;
    }

    public int getDone() {
        return done;
    }

    public int getTotal() {
        return total;
    }
}
