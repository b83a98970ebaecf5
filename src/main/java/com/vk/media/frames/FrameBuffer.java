package com.vk.media.frames;

import android.os.MemoryFile;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.concurrent.Executor;

/**
 * The frames of a loop recording, each kept in shared memory (a MemoryFile) until MediaCodecEncoder reads them
 * back into its codec's input buffers.
 */
public final class FrameBuffer {
    private final ArrayList<MemoryFile> frames = new ArrayList<>();
    public ArrayList<MemoryFile> getFrames() {
        return frames;
    }

    /** Whether a recording can start on the encoder's executor: only when its codec takes the frames' format. */
    public boolean start(Executor executor, boolean formatReady) {
        return formatReady;
    }

    /** Copies a kept frame into the codec's buffer; the number of bytes copied, 0 when it does not fit. */
    public int read(MemoryFile frame, ByteBuffer buffer) {
        byte[] bytes = new byte[frame.length()];
        try {
            int count = frame.readBytes(bytes, 0, 0, bytes.length);
            buffer.clear();
            if (count > buffer.remaining()) return 0;
            buffer.put(bytes, 0, count);
            return count;
        } catch (IOException e) {
            return 0;
        }
    }

    public synchronized void clear() {
        for (MemoryFile frame : frames) frame.close();
        frames.clear();
    }
}
