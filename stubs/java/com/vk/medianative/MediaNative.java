/*
 * Stand-in for the app's native media library (its JNI bridge, a video encoder built on a native
 * codec), which no registry serves. No native encoder exists on this host: an encode reports
 * failure, so callers fall back to their plain-copy path or the original file.
 */
package com.vk.medianative;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;

public final class MediaNative {
    private MediaNative() {
    }

    public static class EncoderHandler extends Handler {
        public interface Callback {
            void onProgress(int progress);

            void onBytes(int bytes);

            Bitmap onOverlay();
        }

        private Callback callback;

        public EncoderHandler(Looper looper) {
            super(looper);
        }

        public void setCallback(Callback callback) {
            this.callback = callback;
        }
    }

    public static void nativeVideoEncoderCreate(WeakReference<EncoderHandler> handler, int videoBitrate, int audioBitrate,
                                                int quality, float aspectRatio, float zoom, float offset, int mode,
                                                String sourcePath, String outputPath, String overlayPath,
                                                boolean muted, boolean useHardware) {
    }

    /** Returns non-zero: there is no native encoder here. */
    public static int nativeVideoEncoderDoEncode() {
        return -1;
    }

    public static void nativeVideoEncoderRelease() {
    }
}
