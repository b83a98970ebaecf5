/*
 * Defines an encoding job that can be run and released, together with the settings it reads.
 * EncoderState is a base whose defaults report not encoding, not paused and no bitmap, with pause
 * and resume doing nothing; EncodeSettings holds paths, bitrates and flags, and its needsEncoding
 * check lets an encoder choose between copying the source and re-encoding it.
 */
package com.vk.media;

import android.graphics.Bitmap;

import com.vk.media.encoder.PassthroughEncoder;

import java.io.File;

public interface Encodable {
    public static class EncoderState {
        public boolean isEncoding() {
            return false;
        }

        public Bitmap getBitmap() {
            return null;
        }

        public boolean isPaused() {
            return false;
        }

        public void pause() {
        }

        public void resume() {
        }
    }

    public static final class EncodeSettings {
        private int audioBitRate;
        private File outputFile;
        private File overlayFile;
        private float scale;
        private File sourceFile;
        private float speed;
        private int videoBitRate;
        /**
         * Used until setAspectRatio replaces it; scale becomes 1.0 in the constructor, while speed
         * and rotation stay 0 and the overlay file stays null.
         */
        private float aspectRatio = 0.5625f;
        private int rotation;
        private boolean muted;
        private int quality;
        private EncoderState filter;
        private PassthroughEncoder.ProgressListener listener;

        /**
         * The filter starts as a plain EncoderState, so getFilter returns non-null unless
         * setFilter is given null; audio starts at 128000 and video at the profile bitrate for 1.
         */
        public EncodeSettings(PassthroughEncoder.ProgressListener listener) {
            this.scale = 1.0f;
            this.listener = listener;
            this.audioBitRate = 128000;
            this.videoBitRate = MediaUtils.BitrateProfile.getBitrate(1);
            this.filter = new EncoderState();
        }

        public final File getSourceFile() {
            return this.sourceFile;
        }

        public final void setAspectRatio(float ratio) {
            this.aspectRatio = ratio;
        }

        public final void setVideoBitRate(int bitRate) {
            this.videoBitRate = bitRate;
        }

        public final void setFilter(EncoderState filter) {
            this.filter = filter;
        }

        public final void setFiles(File source, File dist) {
            this.sourceFile = source;
            this.outputFile = dist;
        }

        public final void setMuted(boolean isMuted) {
            this.muted = isMuted;
        }

        public final File getOutputFile() {
            return this.outputFile;
        }

        public final void setQuality(int quality) {
            this.quality = quality;
        }

        /**
         * Passing false leaves the current value, so audio cannot be turned back on through this
         * method.
         */
        public final void setAudioDisabled(boolean disabled) {
            if (disabled) {
                this.audioBitRate = 0;
            }
        }

        public final int getAudioBitRate() {
            return this.audioBitRate;
        }

        public final int getVideoBitRate() {
            return this.videoBitRate;
        }

        public final int getQuality() {
            return this.quality;
        }

        public final boolean isMuted() {
            return this.muted;
        }

        public final EncoderState getFilter() {
            return this.filter;
        }

        public final float getAspectRatio() {
            return this.aspectRatio;
        }

        public final float getScale() {
            return this.scale;
        }

        public final float getSpeed() {
            return this.speed;
        }

        public final int getRotation() {
            return this.rotation;
        }

        public final File getOverlayFile() {
            return this.overlayFile;
        }

        /**
         * With the constructor defaults every test is false (not paused, no overlay, 128000 > 0,
         * not muted), so a copy may be tried; disabling audio or setting muted forces encoding.
         */
        public final boolean needsEncoding() {
            return this.filter.isPaused() || this.overlayFile != null || this.audioBitRate <= 0 || this.muted;
        }

        public final PassthroughEncoder.ProgressListener getListener() {
            return this.listener;
        }
    }

    boolean encode();

    void release();
}
