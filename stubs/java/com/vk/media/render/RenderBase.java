/* Stand-in for the video player GL render layer (a renderer is not rebuilt here): no EGL context is made, so nothing is drawn offscreen and players draw straight into their views. */
package com.vk.media.render;

import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.HandlerThread;

import com.vk.media.MediaUtils.FrameMetadata;

/** A render thread that runs the posted steps; it has no EGL context, so render() draws nothing. */
public abstract class RenderBase {

    /** A surface to draw into, with its size. */
    public static class EglTarget {
        public final FrameMetadata size = new FrameMetadata();
        public SurfaceTexture texture;
        public boolean enabled;

        public void set(EglTarget other) {
            texture = other == null ? null : other.texture;
            enabled = other != null && other.enabled;
            size.setWidth(other == null ? 0 : other.size.getWidth());
            size.setHeight(other == null ? 0 : other.size.getHeight());
        }

        public void release() {
            texture = null;
            enabled = false;
        }

        /** Without an EGL context no surface can be made current. */
        public boolean makeCurrent() {
            return false;
        }

        public void swapBuffers() {
        }
    }

    public final class RenderThread {
        private final HandlerThread thread = new HandlerThread("RenderThread");
        private Handler handler;

        void start() {
            thread.start();
            handler = new Handler(thread.getLooper());
        }

        /** Drops the current target; null means the view's surface is gone. */
        public void setTarget(SurfaceTexture texture) {
            post(() -> {
                if (texture == null) {
                    onSurfaceDestroyed(target.texture);
                } else {
                    RenderBase.this.setTarget(texture, true);
                }
            });
        }
    }

    protected final RenderTexture renderTexture = new RenderTexture();
    protected final float[] transformMatrix = new float[16];
    private final EglTarget target = new EglTarget();
    private RenderThread renderThread;
    private RenderTexture.ErrorListener errorListener;

    protected RenderBase(Object sharedContext) {
    }

    protected final void init(int width, int height) {
        target.size.setWidth(width);
        target.size.setHeight(height);
        renderThread = new RenderThread();
        renderThread.start();
    }

    public final RenderThread getRenderThread() {
        return renderThread;
    }

    public final boolean isRunning() {
        return renderThread != null;
    }

    protected final void post(Runnable task) {
        if (renderThread != null) {
            renderThread.handler.post(task);
        }
    }

    protected final EglTarget getTarget() {
        return target;
    }

    protected final void setTarget(SurfaceTexture texture, boolean autoClear) {
        target.texture = texture;
        target.enabled = texture != null;
        if (texture != null) {
            onSurfaceCreated();
        }
    }

    /** The EGL context; there is none here. */
    protected final Object getEglContext() {
        return null;
    }

    /** The texture the player draws into for offscreen rendering; none without EGL. */
    public final SurfaceTexture getInputSurfaceTexture() {
        return null;
    }

    public final void setErrorListener(RenderTexture.ErrorListener listener) {
        errorListener = listener;
    }

    protected void onSurfaceCreated() {
    }

    protected void onSurfaceDestroyed(Object surface) {
        target.release();
    }

    /** Nothing can be drawn without an EGL context. */
    protected boolean render() {
        return false;
    }
}
