/*
 * Exposes a native mask-processing library through static JNI methods. isMediaSupported loads the
 * library on first use and caches success; the native methods can only link once that load has
 * succeeded.
 */
package com.vk.medianative;

public class MediaMasks {

    private static boolean loaded;

    /**
     * Only UnsatisfiedLinkError is turned into false; any other error propagates.
     */
    private static boolean tryLoadLibrary(String libName) {
        try {
            System.loadLibrary(libName);
            return true;
        } catch (UnsatisfiedLinkError e) {
            return false;
        }
    }

    public static boolean isMediaSupported() {
        // A failed load leaves loaded false, so each later call tries again.
        if (!loaded) {
            loaded = tryLoadLibrary("vkmediamasks");
        }
        return loaded;
    }

    public static native void nativeProcessorCreate();

    public static native boolean nativeProcessorDo(byte[] buffer, long[] params);

    public static native int nativeProcessorGetFPS();

    public static native int nativeProcessorGetVersion();

    public static native boolean nativeProcessorInit(String assetPath, int w, int h);

    public static native boolean nativeProcessorLoad(String maskPath, boolean ignore);

    public static native void nativeProcessorMouseTap(int action, float x, float y);

    public static native void nativeProcessorRelease();
}
