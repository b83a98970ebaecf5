/*
 * Drives a native video encoder through static JNI calls. create sends the settings to the native
 * side, along with a weak reference to an EncoderHandler bound to a looper. encode runs the encode
 * and reports success, and release frees the native encoder. Native progress and results come back
 * through the handler's callback.
 */
package com.vk.medianative;

import android.os.Looper;

import java.lang.ref.WeakReference;
import java.util.Locale;

public class MediaEncoder {

    private MediaNative.EncoderHandler handler;

    /**
     * Callbacks are delivered on the constructing thread's looper, or on the main looper if that
     * thread has none.
     */
    public MediaEncoder() {
        Looper looper = Looper.myLooper();
        if (looper != null) {
            handler = new MediaNative.EncoderHandler(looper);
        } else {
            looper = Looper.getMainLooper();
            if (looper != null) {
                handler = new MediaNative.EncoderHandler(looper);
            }
        }
    }

    public static MediaEncoder create(MediaEncoderSettings settings) {
        MediaEncoder ffmpeg = new MediaEncoder();
        ffmpeg.handler.setCallback(settings.callback);
        // Locale.US keeps a dot as the decimal separator, so Float.valueOf can parse the rounded
        // text. For example, 0.5625 becomes "0.563" and then 0.563f. Height is passed before
        // width.
        MediaNative.nativeVideoEncoderCreate(new WeakReference<>(ffmpeg.handler), settings.height, settings.width, settings.bitrate, Float.valueOf(String.format(Locale.US, "%.3f", settings.aspectRatio)), settings.zoom, settings.offset, settings.mode, settings.sourcePath, settings.outputPath, settings.tempPath, settings.hasAudio, settings.useHardware);
        return ffmpeg;
    }

    public boolean encode() {
        // A native return value of 0 means success.
        return MediaNative.nativeVideoEncoderDoEncode() == 0;
    }

    public void release() {
        MediaNative.nativeVideoEncoderRelease();
    }

    public static class MediaEncoderSettings {
        /**
         * The default is 9/16.
         */
        public float aspectRatio = 0.5625f;
        public final MediaNative.EncoderHandler.Callback callback;
        public int bitrate;
        public boolean hasAudio = false;
        public int height;
        public int mode = 0;
        public float offset = 0f;
        public String outputPath;
        public String sourcePath;
        public String tempPath;
        public boolean useHardware = false;
        public float zoom = 1f;
        public int width;

        public MediaEncoderSettings(MediaNative.EncoderHandler.Callback callback) {
            this.callback = callback;
        }
    }
}
