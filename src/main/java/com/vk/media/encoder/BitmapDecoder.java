/*
 * Turns one still bitmap into a video file of a given length by feeding the same converted frame
 * to MediaEncoder2 over and over. The constructor records the size and installs a filler that
 * reads the shared frameData; process, run through MediaWorker.execute, starts the writer,
 * converts the bitmap into frameData, then drains once per frame and stops the writer in finally.
 */
package com.vk.media.encoder;

import android.graphics.Bitmap;
import android.util.Log;

import com.vk.media.MediaUtils;
import com.vk.media.frames.BitmapConverter;
import com.vk.media.recorder.MediaEncoder2;

import java.io.File;
import java.nio.ByteBuffer;

public final class BitmapDecoder extends MediaWorker {
    private final File outputFile;
    private final long durationMs;
    private final Bitmap bitmap;
    private final MediaUtils.MetaData frameSize = new MediaUtils.MetaData();
    private ByteBuffer frameData;
    private final MediaEncoder2 frameWriter = new MediaEncoder2();

    public BitmapDecoder(Bitmap bitmap, long durationMs, File outputFile) {
        this.frameSize.set(new MediaUtils.MetaData(bitmap.getWidth(), bitmap.getHeight()));
        this.durationMs = durationMs;
        this.outputFile = outputFile;
        this.bitmap = bitmap;
        new StringBuilder("DecoderBitmap: ").append(this.frameSize.toString()).append(" duration=").append(durationMs);
        // Every buffer gets the same frameData. At most limit bytes are copied, and the copied
        // length is returned.
        this.frameWriter.setFiller(new MediaEncoder2.BufferFiller() {
            @Override
            public final int fill(ByteBuffer buffer) {
                // frameData is assigned only in process, before startEncoding, so the filler
                // depends on process having reached that step.
                byte[] data = BitmapDecoder.this.frameData.array();
                int lenght = Math.min(buffer.limit(), data.length);
                buffer.clear();
                buffer.put(data, 0, lenght);
                return lenght;
            }
        });
    }

    @Override
    protected final boolean isReady() {
        // Always ready, so execute always runs process.
        return true;
    }

    @Override
    public final void stop() {
        this.frameWriter.stop();
        shutdownExecutor();
    }

    @Override
    protected final boolean process() {
        // Integer division: 1000 ms gives 33 drain calls, and anything under 30 ms gives 0, so the
        // loop returns true at once.
        long frames = this.durationMs / 30;
        try {
            this.frameWriter.start(this.frameSize.getWidth(), this.frameSize.getHeight(), MediaUtils.getBitrate(2), 30, this.outputFile, false);
            this.frameData = BitmapConverter.toByteBuffer(this.bitmap, this.frameWriter.isReady());
            this.frameWriter.startEncoding();
            int frame = 0;
            while (true) {
                long current = frame;
                if (current >= frames) {
                    return true;
                }
                MediaEncoder2 writer = this.frameWriter;
                // Only the last iteration passes true to drain.
                boolean lastFrame = current == frames - 1;
                writer.drain(lastFrame);
                frame++;
            }
        } catch (Exception e) {
            Log.e(TAG, "can't decode " + e);
            return false;
        } finally {
            // Runs after both success and failure, so the writer is stopped before the result
            // returns.
            this.frameWriter.stop();
        }
    }
}
