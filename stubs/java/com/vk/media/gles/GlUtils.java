/* Stand-in for the video player GL render layer (a renderer is not rebuilt here): no EGL context is made, so nothing is drawn offscreen and players draw straight into their views. */
package com.vk.media.gles;

public final class GlUtils {
    private GlUtils() {
    }

    /** Sets the GL viewport; there is no GL here. */
    public static void setViewport(int width, int height) {
    }

    /** Checks the last GL call; there is no GL here, so nothing failed. */
    public static void checkGlError() {
    }
}
