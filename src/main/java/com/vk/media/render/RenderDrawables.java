/*
 * Builds GL drawables that show an external texture and defines the message-driven render worker.
 * createDrawable creates an external-texture program and attaches it to a RenderTexture.
 * RenderTarget is a LooperThread worker whose handler is always a RenderHandler. RenderHandler
 * turns message codes into calls on the target's abstract callbacks.
 */
package com.vk.media.render;

import android.graphics.SurfaceTexture;
import android.os.Message;
import android.util.Log;
import android.view.Surface;

import com.vk.media.thread.LooperThread;
import com.vk.media.gles.EglDrawable;
import com.vk.media.gles.EglTexture;

public final class RenderDrawables {
    private static final String TAG = "a";

    /**
     * Returns null instead of throwing when building the program or attaching fails; the error is
     * logged under TAG. Callers must handle a null drawable.
     */
    public static EglDrawable createDrawable(RenderTexture renderTexture) {
        try {
            final EglTexture texture = new EglTexture(EglTexture.ProgramType.TEXTURE_EXT);
            final EglDrawable drawer = new EglDrawable(texture);
            renderTexture.attach(drawer.getTexture());
            return drawer;
        } catch (Throwable e) {
            final String text = "cant't init error=" + e;
            Log.e(TAG, text);
        }
        return null;
    }

    /**
     * Subclasses get their callbacks on the worker's looper thread, because RenderHandler calls
     * them from handleMessage.
     */
    public static abstract class RenderTarget  extends LooperThread.Worker {
        abstract void onRelease();

        abstract void onSizeChanged(final int viewWidth, final int viewHeight);

        abstract void onTextureAvailable(SurfaceTexture texture);

        abstract void onSurfaceAvailable(Surface surface);

        abstract void onObjectChanged(final Object object);

        @Override
        protected final LooperThread.WorkerHandler createHandler() {
            return new RenderHandler(this);
        }

        /**
         * The cast holds because createHandler, which subclasses cannot override, only makes
         * RenderHandler instances.
         */
        public final RenderHandler getHandler() {
            return (RenderHandler) handler;
        }
    }

    public static final class RenderHandler extends LooperThread.WorkerHandler {
        RenderHandler(RenderTarget renderTarget) {
            super(renderTarget);
        }

        @Override
        public final void handleMessage(Message msg) {
            final int what = msg.what;
            // If the worker reference returns null, the message is dropped without reaching any
            // callback.
            final RenderTarget renderTarget = (RenderTarget) workerRef.get();
            if (renderTarget == null) {
                return;
            }

            // 0: surface, 1: texture, 2: size, 3: object, 4: release
            switch (what) {
                case 0:
                    renderTarget.onSurfaceAvailable((Surface) msg.obj);
                    return;

                case 1:
                    renderTarget.onTextureAvailable((SurfaceTexture) msg.obj);
                    return;

                case 2:
                    renderTarget.onSizeChanged(msg.arg1, msg.arg2);
                    return;

                case 3:
                    renderTarget.onObjectChanged(msg.obj);
                    return;

                case 4:
                    renderTarget.onRelease();
                    return;
            }

            // Codes outside 0 to 4 go to the base WorkerHandler.
            super.handleMessage(msg);
        }
    }
}
