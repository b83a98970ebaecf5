/* Stand-in for the GL render layer's encoder input surface (a renderer is not rebuilt here): no EGL context is
 * made, so nothing is drawn into the encoder's surface. */
package com.vk.media.gles.egl;

import android.view.Surface;

import com.vk.media.gles.GlRenderer;

/** An encoder's input surface made current in the renderer's GL context; without EGL it only keeps the surface. */
public class GlInputSurface {
    private Surface surface;
    private final boolean releaseSurface;

    public GlInputSurface(GlRenderer renderer, Surface surface, boolean releaseSurface) {
        this.surface = surface;
        this.releaseSurface = releaseSurface;
    }

    public void makeCurrent() {
    }

    /** The time of the frame drawn next, in nanoseconds. */
    public void setPresentationTime(long nanos) {
    }

    public void release() {
        if (releaseSurface && surface != null) {
            surface.release();
        }
        surface = null;
    }
}
