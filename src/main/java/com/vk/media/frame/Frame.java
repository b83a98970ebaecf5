package com.vk.media.frame;

/**
 * One camera frame as the renderer hands it to a recorder: its bytes and the time it was taken, in
 * nanoseconds.
 */
public final class Frame {
    private final byte[] data;
    private final long timestamp;

    public Frame(byte[] data, long timestamp) {
        this.data = data;
        this.timestamp = timestamp;
    }

    public byte[] getData() {
        return data;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
