/*
 * Re-encodes a video with the native MediaEncoder when the plain copy from PassthroughEncoder is
 * not possible. The native settings are filled from EncodeSettings in the constructor, native
 * progress and byte counts are forwarded to the settings listener, and overlay bitmaps come from
 * the settings filter.
 */
package com.vk.media.encoder;

import android.graphics.Bitmap;

import com.vk.medianative.MediaEncoder;
import com.vk.medianative.MediaNative;

public final class NativeEncoder extends PassthroughEncoder implements MediaNative.EncoderHandler.Callback {
    private final EncoderState filter;
    private final MediaEncoder encoder;

    public NativeEncoder(EncodeSettings settings) {
        super(settings);
        this.filter = settings.getFilter();
        MediaEncoder.MediaEncoderSettings nativeSettings = new MediaEncoder.MediaEncoderSettings(this);
        // The fields are filled as written: width from the audio bitrate, height from the video
        // bitrate, bitrate from quality, offset from speed and mode from rotation.
        nativeSettings.width = settings.getAudioBitRate();
        nativeSettings.height = settings.getVideoBitRate();
        nativeSettings.bitrate = settings.getQuality();
        nativeSettings.hasAudio = !settings.isMuted();
        nativeSettings.aspectRatio = settings.getAspectRatio();
        nativeSettings.zoom = settings.getScale();
        nativeSettings.offset = settings.getSpeed();
        nativeSettings.mode = settings.getRotation();
        // Source and output files must be set before construction, or getAbsolutePath is called on
        // null and throws.
        nativeSettings.sourcePath = settings.getSourceFile().getAbsolutePath();
        nativeSettings.outputPath = settings.getOutputFile().getAbsolutePath();
        nativeSettings.tempPath = settings.getOverlayFile() == null ? null : settings.getOverlayFile().getAbsolutePath();
        nativeSettings.useHardware = this.filter != null && this.filter.isEncoding();
        this.encoder = MediaEncoder.create(nativeSettings);
    }

    @Override
    public final boolean encode() {
        // The copy is tried first and also records startTime; timing is reported whichever path
        // ran.
        boolean success = super.encode();
        if (!success) {
            success = this.encoder.encode();
        }
        reportTiming();
        return success;
    }

    @Override
    public final void release() {
        // Zeroing startTime makes a later reportTiming do nothing.
        this.startTime = 0;
        this.encoder.release();
    }

    @Override
    public final void onProgress(int progress) {
        this.listener.onProgress(progress);
    }

    @Override
    public final void onBytes(int bytes) {
        this.listener.onBytes(bytes);
    }

    @Override
    public final Bitmap onOverlay() {
        return this.filter != null ? this.filter.getBitmap() : null;
    }
}
