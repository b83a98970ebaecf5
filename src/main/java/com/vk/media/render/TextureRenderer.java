/*
 * Draws an external texture into one or two EGL window targets on the RenderBase thread: the main
 * target from getTarget() and an optional secondary pendingState target. Public setters post their
 * work to that thread, update the target size and call render. A size change sets needsRedraw so
 * the next render skips drawing, clears the flag and renders again. onSurfaceCreated builds the
 * drawer and onSurfaceDestroyed tears down both targets, the drawer and the frame state.
 * RedrawCallback.onFirstFrame fires on the first real draw after each reset.
 */
package com.vk.media.render;

import android.graphics.SurfaceTexture;
import android.util.Log;
import android.view.TextureView;

import com.vk.media.MediaUtils.FrameMetadata;
import com.vk.media.gles.EglDrawable;
import com.vk.media.gles.EglTexture;
import com.vk.media.gles.GlUtils;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;

public class TextureRenderer extends RenderBase {
    private static final String TAG = "b";
    /**
     * Gives TextureView callbacks a path back to this renderer through a weak reference.
     */
    private final SurfaceListener surfaceListener = new SurfaceListener(this);
    /**
     * Holds per-surface draw flags and a width and height, which are all cleared by reset when the
     * surface is destroyed.
     */
    private final RenderState state = new RenderState();
    /**
     * Secondary target that render draws into only while its enabled flag is set; setTargetTexture
     * can promote it to become the main target.
     */
    final RenderBase.EglTarget pendingState = new RenderBase.EglTarget();
    private RedrawCallback callback;
    private TextureDrawable drawer = null;

    /**
     * drawFrame calls callback with no null check, so a null callback fails on the first real
     * frame.
     */
    public TextureRenderer(int viewWidth, int viewHeight, RedrawCallback callback, TextureView.SurfaceTextureListener listener) {
        super(null);
        this.callback = callback;
        surfaceListener.setDelegate(listener);
        init(viewWidth, viewHeight);
    }

    /**
     * Runs on the render thread. It records the pending target size first, so setTarget sees it,
     * and then runs the optional task after the target is set.
     */
    private void postTarget(final SurfaceTexture texture, final int width, final int height, final boolean autoClear, final Runnable task) {
        post(new Runnable() {
            @Override
            public final void run() {
                pendingState.size.setWidth(width);
                pendingState.size.setHeight(height);
                setTarget(texture, autoClear);
                if (task != null) {
                    task.run();
                }
            }
        });
    }

    /**
     * While needsRedraw is set, the frame is skipped but render still swaps buffers. render then
     * clears the flag and calls itself, so the real draw uses the new size. onFirstFrame fires
     * once until ready is cleared by a size change or a reset.
     */
    private void drawFrame() {
        if (state.needsRedraw) {
            return;
        }
        drawer.draw(renderTexture.getTextureId(), transformMatrix, EglDrawable.Flip.NO_FLIP);
        if (!state.ready) {
            state.ready = true;
            callback.onFirstFrame();
        }
    }

    /**
     * Nulls each field after release(true), so calling this again, as onSurfaceCreated does, is a
     * no-op.
     */
    private void releaseDrawer() {
        if (drawer != null) {
            drawer.release(true);
            drawer = null;
        }
        if (state.pendingTask != null) {
            state.pendingTask.release(true);
            state.pendingTask = null;
        }
    }

    /**
     * Identifies the EGL context by its hash code only for diagnostic strings; the result is null
     * before a context exists.
     */
    private Integer getTargetId() {
        return getEglContext() != null ? getEglContext().hashCode() : null;
    }

    public final SurfaceListener getSurfaceListener() {
        return surfaceListener;
    }

    /**
     * Only a real size change clears ready and forces the skip-then-redraw pass, but render runs
     * every time. For example, a change from 1280x720 to 720x1280 produces one skipped frame, then
     * a draw that reports the first frame.
     */
    public final void setViewSize(final int viewWidth, final int viewHeight) {
        post(new Runnable() {
            @Override
            public final void run() {
                final FrameMetadata size = getTarget().size;
                if (size.getWidth() != viewWidth || size.getHeight() != viewHeight) {
                    new StringBuilder("setViewSize: (").append(getTargetId()).append(") ").append(size.getWidth()).append("x").append(size.getHeight())
                            .append(" -> ").append(viewWidth).append("x").append(viewHeight);
                    size.setWidth(viewWidth);
                    size.setHeight(viewHeight);
                    state.ready = false;
                    state.needsRedraw = true;
                }
                render();
            }
        });
    }

    /**
     * Does nothing when the texture is null or there is no EGL context yet. Otherwise it resizes
     * the current target exactly as setViewSize does before it switches targets.
     */
    public final void setTargetTexture(final SurfaceTexture texture, final int textureWidth, final int textureHeight) {
        if (texture != null && getEglContext() != null) {
            post(new Runnable() {
                @Override
                public final void run() {
                    new StringBuilder("setTargetTexture: (").append(getTargetId()).append(") texture #")
                            .append(texture.hashCode()).append(", ").append(textureWidth).append("x").append(textureHeight);
                    final FrameMetadata size = getTarget().size;
                    if (size.getWidth() != textureWidth || size.getHeight() != textureHeight) {
                        new StringBuilder("setViewSize: (").append(getTargetId()).append(") ").append(size.getWidth()).append("x").append(size.getHeight())
                                .append(" -> ").append(textureWidth).append("x").append(textureHeight);
                        size.setWidth(textureWidth);
                        size.setHeight(textureHeight);
                        state.ready = false;
                        state.needsRedraw = true;
                    }
                    render();
                    if (drawer != null && 0 != 0) {
                        drawer.tester.draw();
                    }
                    // A switch happens only when the texture differs from the current target's.
                    if (getTarget().texture != texture) {
                        // If the texture was already prepared as the pending target, that target
                        // is promoted. The old main target is released, the pending state is
                        // copied into it, and the pending target is disabled so it is not drawn
                        // twice.
                        if (pendingState.texture == texture) {
                            getTarget().release();
                            getTarget().set(pendingState);
                            pendingState.enabled = false;
                        } else {
                            // Otherwise the pending state is cleared and the texture becomes the
                            // new main target, with autoClear set to true.
                            pendingState.set(null);
                            setTarget(texture, true);
                        }
                    }
                }
            });
        }
    }

    /**
     * Both EGL targets are released before the drawer, and state.reset clears ready, so the next
     * surface reports its first frame again. The base class is notified last.
     */
    @Override
    protected final void onSurfaceDestroyed(Object object) {
        new StringBuilder("onSurfaceDestroyed: (").append(getTargetId()).append(")");
        pendingState.release();
        getTarget().release();
        releaseDrawer();
        state.reset();
        super.onSurfaceDestroyed(object);
    }

    /**
     * Returns true only when the base render succeeds, a drawer exists and no Throwable escapes.
     * Any error during drawing returns false instead of propagating.
     */
    @Override
    protected final boolean render() {
        if (super.render() && drawer != null) {
            try {
                final FrameMetadata size = getTarget().size;
                GlUtils.setViewport(size.getWidth(), size.getHeight());
                if (getTarget().makeCurrent()) {
                    drawFrame();
                    getTarget().swapBuffers();
                }
                if (pendingState.enabled) {
                    final int targetWidth;
                    final int targetHeight;
                    // A pending target with an empty size borrows the main size. For example, with
                    // a pending size of 0x0 and a main size of 1080x1920, the viewport is set to
                    // 1080x1920.
                    if (pendingState.size.isEmpty()) {
                        targetWidth = getTarget().size.getWidth();
                        targetHeight = getTarget().size.getHeight();
                    } else {
                        targetWidth = pendingState.size.getWidth();
                        targetHeight = pendingState.size.getHeight();
                    }
                    GlUtils.setViewport(targetWidth, targetHeight);
                    if (pendingState.makeCurrent()) {
                        drawFrame();
                        pendingState.swapBuffers();
                    }
                }
                // The flag is cleared before the recursive call, so each render recurses at most
                // once.
                if (state.needsRedraw) {
                    state.needsRedraw = false;
                    render();
                }
            } catch (Throwable error) {
                new StringBuilder("can't draw (").append(getTargetId()).append(") error=").append(error);
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Replaces any earlier drawer. If create fails it returns null, and render then returns false
     * until a later surface succeeds.
     */
    @Override
    protected final void onSurfaceCreated() {
        releaseDrawer();
        drawer = TextureDrawable.create(renderTexture);
    }

    /**
     * Forwards the available and size-changed events to the delegate only while the owning
     * renderer is still referenced and running. Destroyed events are always forwarded.
     */
    public final class SurfaceListener implements TextureView.SurfaceTextureListener {
        private final WeakReference<TextureRenderer> owner;
        private TextureView.SurfaceTextureListener delegate;

        SurfaceListener(TextureRenderer renderer) {
            owner = new WeakReference<>(renderer);
        }

        private boolean isOwnerActive() {
            final TextureRenderer renderer = getOwner();
            return renderer != null && renderer.isRunning();
        }

        private TextureRenderer getOwner() {
            return owner.get();
        }

        /**
         * The request is dropped if the renderer is no longer referenced; otherwise it is queued
         * through postTarget.
         */
        public final void scheduleOnOwner(SurfaceTexture texture, int width, int height, boolean autoClear, Runnable task) {
            final TextureRenderer renderer = getOwner();
            if (renderer != null) {
                renderer.postTarget(texture, width, height, autoClear, task);
            }
        }

        final void setDelegate(TextureView.SurfaceTextureListener delegate) {
            this.delegate = delegate;
        }

        @Override
        public final void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
            if (delegate != null && isOwnerActive()) {
                delegate.onSurfaceTextureAvailable(texture, width, height);
            }
        }

        @Override
        public final boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
            // Returns the delegate's answer, or false when there is no delegate. Under the
            // TextureView contract, true lets the view release the SurfaceTexture and false leaves
            // releasing it to the listener.
            return delegate != null && delegate.onSurfaceTextureDestroyed(texture);
        }

        @Override
        public final void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
            if (delegate != null && isOwnerActive()) {
                delegate.onSurfaceTextureSizeChanged(texture, width, height);
            }
        }

        @Override
        public final void onSurfaceTextureUpdated(SurfaceTexture texture) {
        }
    }

    public interface RedrawCallback {
        void onFirstFrame();
    }

    /**
     * Built the same way as RenderDrawables.createDrawable, but it also carries a TestDrawer; draw
     * only delegates to EglDrawable.
     */
    private static final class TextureDrawable extends EglDrawable {
        private final EglDrawable.TestDrawer tester = new EglDrawable.TestDrawer();

        private TextureDrawable(EglTexture texture) {
            super(texture);
        }

        static TextureDrawable create(RenderTexture renderTexture) {
            try {
                final EglTexture texture = new EglTexture(EglTexture.ProgramType.TEXTURE_EXT);
                final TextureDrawable drawer = new TextureDrawable(texture);
                renderTexture.attach(drawer.getTexture());
                return drawer;
            } catch (Throwable e) {
                final String text = "cant't init error=" + e;
                Log.e(TAG, text);
            }
            return null;
        }

        @Override
        public final void draw(int textureDesc, float[] matrix, Flip flip) {
            super.draw(textureDesc, matrix, flip);
        }
    }

    private static final class EmptyDrawable extends EglDrawable {
        protected EmptyDrawable() {
            super(null);
        }
    }

    /**
     * Extends FrameMetadata, so reset also zeroes the inherited width and height.
     */
    private static final class RenderState extends FrameMetadata {
        public ByteBuffer buffer;
        boolean needsRedraw = false;
        private EmptyDrawable pendingTask = null;
        private volatile boolean ready = false;

        private RenderState() {
        }

        public final void reset() {
            buffer = null;
            ready = false;
            needsRedraw = false;
            setHeight(0);
            setWidth(0);
        }
    }
}
