package com.vk.media.encoder;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.support.annotation.Nullable;

import java.io.IOException;

/**
 * Creates and configures the H.264 encoder that the recorders feed with YUV 4:2:0 frames.
 */
public final class CodecFactory {
    private static final String MIME = MediaFormat.MIMETYPE_VIDEO_AVC;

    private CodecFactory() {
    }

    /** The device's H.264 encoder, or null when it has none. */
    @Nullable
    public static MediaCodec createEncoder() {
        try {
            return MediaCodec.createEncoderByType(MIME);
        } catch (IOException | IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * A format of the given size, bit rate and frame rate with a key frame each second, taking
     * semi-planar frames where the encoder has them, else planar ones.
     */
    public static MediaFormat createFormat(int width, int height, int bitRate, int frameRate) {
        MediaFormat format = MediaFormat.createVideoFormat(MIME, width, height);
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, colorFormat());
        return format;
    }

    private static int colorFormat() {
        for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos()) {
            if (!info.isEncoder()) continue;
            for (String type : info.getSupportedTypes()) {
                if (!type.equalsIgnoreCase(MIME)) continue;
                for (int color : info.getCapabilitiesForType(MIME).colorFormats) {
                    if (color == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar) return color;
                }
                return MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar;
            }
        }
        return MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar;
    }

    /** Configures the codec to encode the format; false when the codec refuses it. */
    public static boolean configure(MediaCodec codec, MediaFormat format) {
        try {
            codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    /** True when the format takes semi-planar (NV12) frames, the layout the frame writers then fill. */
    public static boolean isFormatReady(MediaFormat format) {
        return format.getInteger(MediaFormat.KEY_COLOR_FORMAT) == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar;
    }
}
