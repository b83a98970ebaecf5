/*
 * Implements encoding as a plain file copy when the source can be used unchanged, and reports
 * failure otherwise so a subclass can re-encode. encode copies only when the settings do not force
 * encoding and the probed source has a positive bitrate, a supported video or format, at most
 * 921,600 pixels, and a bitrate below the target or within 50% of it. A successful copy reports
 * 100% progress and the output size to the listener.
 */
package com.vk.media.encoder;

import com.vk.media.Encodable;
import com.vk.media.MediaUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;

public class PassthroughEncoder implements Encodable {
    private static final String TAG = "e";
    protected final ProgressListener listener;
    protected final EncodeSettings settings;
    protected long startTime;

    public interface ProgressListener {
        void onBytes(int i);

        void onProgress(int i);
    }

    public PassthroughEncoder(EncodeSettings settings) {
        this.listener = settings.getListener();
        this.settings = settings;
    }

    /**
     * Creates the destination if missing and copies the whole source from position 0; any
     * exception, including one from close, gives false.
     */
    private boolean copyFile(File source, File dist) {
        try {
            if (!dist.exists()) {
                dist.createNewFile();
            }
            FileChannel sourceChannel = null;
            FileChannel destination = null;
            try {
                sourceChannel = new FileInputStream(source).getChannel();
                destination = new FileOutputStream(dist).getChannel();
                destination.transferFrom(sourceChannel, 0, sourceChannel.size());
            } finally {
                if (sourceChannel != null) {
                    sourceChannel.close();
                }
                if (destination != null) {
                    destination.close();
                }
            }
            new StringBuilder("copy encoded file to=").append(this.settings.getOutputFile().getAbsolutePath());
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public boolean encode() {
        // Starts true, so a missing media info or any failed check keeps re-encoding required.
        boolean encodingNeeded = true;
        this.startTime = System.currentTimeMillis();
        if (!this.settings.needsEncoding()) {
            MediaUtils.MediaInfo mediaInfo = MediaUtils.getMediaInfo(this.settings.getSourceFile().getAbsolutePath(), true);
            if (mediaInfo != null && mediaInfo.getBitrate() > 0 && (MediaUtils.isSupportedVideo(mediaInfo) || MediaUtils.isSupportedFormat(mediaInfo))
                    && mediaInfo.getHeight() * mediaInfo.getWidth() <= 921600) {
                // Difference as a whole percentage of the target: a source of 2,900,000 against a
                // target of 2,000,000 gives 45 and is copied, while 3,000,000 gives 50 and is not;
                // a target of 0 throws ArithmeticException out of encode.
                int bitrateDiff = Math.abs(mediaInfo.getBitrate() - this.settings.getVideoBitRate()) * 100 / this.settings.getVideoBitRate();
                new StringBuilder("input: duration=").append(mediaInfo.getDuration()).append("(ms) bitrate form: ").append(mediaInfo.getBitrate()).append(" to: ").append(this.settings.getVideoBitRate()).append(" ~ ").append(bitrateDiff).append(" (%)");
                if (mediaInfo.getBitrate() < this.settings.getVideoBitRate() || bitrateDiff < 50) {
                    encodingNeeded = false;
                } else {
                    encodingNeeded = true;
                }
            }
        }
        // The copy runs only when encodingNeeded is false.
        if (encodingNeeded || !copyFile(this.settings.getSourceFile(), this.settings.getOutputFile())) {
            return false;
        }
        this.listener.onProgress(100);
        this.listener.onBytes((int) this.settings.getOutputFile().length());
        return true;
    }

    @Override
    public void release() {
    }

    /**
     * Compares the time elapsed since encode started with the source duration; nothing happens
     * while startTime is 0.
     */
    protected final void reportTiming() {
        if (this.startTime > 0) {
            long totalTimeMs = System.currentTimeMillis() - this.startTime;
            long videoLenghToConvertMs = MediaUtils.getDurationMs(this.settings.getSourceFile().getAbsolutePath());
            new StringBuilder("Encoding measured time: ").append(totalTimeMs).append("(ms) duration: ").append(videoLenghToConvertMs).append(" score: ").append(((float) totalTimeMs) / ((float) videoLenghToConvertMs));
        }
    }
}
