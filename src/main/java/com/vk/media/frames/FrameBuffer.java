package com.vk.media.frames;

import android.media.CamcorderProfile;
import android.os.MemoryFile;

import com.vk.media.frame.Frame;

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

    /** A new profile starts a new loop: the frames kept for the old one go. */
    public void configure(CamcorderProfile profile) {
        clear();
    }

    /** Keeps a recorded frame's bytes in shared memory. */
    public synchronized void addFrame(Frame frame) {
        byte[] data = frame.getData();
        if (data == null || data.length == 0) return;
        try {
            MemoryFile file = new MemoryFile("frame" + frames.size(), data.length);
            file.writeBytes(data, 0, 0, data.length);
            frames.add(file);
        } catch (IOException e) {
            // a frame that can't be kept is dropped
        }
    }

    /** The frames are written as they are added, so nothing waits to be written when the loop ends. */
    public void flush() {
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
