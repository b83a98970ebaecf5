/*
 * Supplies overlay frames to an encoder as an EncoderState, built from copies of the editor's
 * drawing state and sticker state. The frame size comes from the given metadata or from the screen
 * aspect ratio. With no animated stickers, one frame is rendered up front and reused; otherwise
 * every getBitmap call redraws onto the same bitmap. pause and resume detach and attach the
 * sticker copy on the live view's sticker holder, which is held only weakly, and release also
 * recycles the bitmap.
 */
package com.vk.stories;

import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.support.annotation.NonNull;

import com.vk.attachpicker.drawing.DrawingHistory;
import com.vk.attachpicker.drawing.DrawingRenderer;
import com.vk.attachpicker.stickers.StickerCollection;
import com.vk.attachpicker.stickers.StickersDrawingView;
import com.vk.media.Encodable.EncoderState;
import com.vk.media.MediaUtils.FrameMetadata;
import com.vk.stories.editor.BaseStoryEditorView;

import java.lang.ref.WeakReference;

public final class StoryDrawingFrameSource extends EncoderState {

    /**
     * Held weakly so this source doesn't keep the view alive; pause and resume do nothing once it
     * is cleared. The constructor dereferences it right away, so the view must exist at
     * construction.
     */
    private final WeakReference<StickersDrawingView> stickersViewRef;
    private final DrawingRenderer.CanvasHolder canvasHolder;
    private final DrawingRenderer drawingCanvas;
    private final boolean hasStickerDrawing;
    private final DrawingHistory editorState;
    private final StickerCollection stickerState;
    private final Bitmap cachedFrame;

    public StoryDrawingFrameSource(@NonNull BaseStoryEditorView view, FrameMetadata metadata) {
        this.stickersViewRef = new WeakReference<>(view.getStickersView());
        StickersDrawingView stickersView = getStickersView();
        this.hasStickerDrawing = stickersView.getStickersHolder().hasAnimatedStickers();
        // prepareForEncoding runs before the sticker state is copied on the line that sets
        // stickerState.
        stickersView.getStickersHolder().prepareForEncoding();
        // A null metadata falls back to a size derived from the screen aspect ratio.
        FrameMetadata fm = metadata != null ? metadata : view.createMediaSize(BaseStoryEditorView.getScreenAspectRatio());
        canvasHolder = new DrawingRenderer.CanvasHolder(fm.getWidth(), fm.getHeight());
        drawingCanvas = new DrawingRenderer(canvasHolder.bitmap);
        editorState = view.getDrawingView().getDrawingStateCopy();
        stickerState = stickersView.getDrawingStateCopy();
        // In the static case cachedFrame is canvasHolder.bitmap itself, the same object release()
        // later recycles.
        cachedFrame = !hasStickerDrawing ? renderFrame() : null;
    }

    private Bitmap renderFrame() {
        // The bitmap is reused for every frame, so it is cleared to transparent first; otherwise
        // earlier strokes and sticker positions would remain. Drawings go down first and stickers
        // on top, each resized to the canvas.
        canvasHolder.canvas.drawColor(0, PorterDuff.Mode.CLEAR);
        editorState.resize(canvasHolder.getWidth(), canvasHolder.getHeight());
        drawingCanvas.draw(editorState);
        stickerState.resize(canvasHolder.getWidth(), canvasHolder.getHeight());
        stickerState.draw(canvasHolder.canvas);
        // Returns the shared bitmap, not a copy, so the next render overwrites what the caller
        // holds.
        return canvasHolder.bitmap;
    }

    private StickersDrawingView getStickersView() {
        return stickersViewRef.get();
    }

    @Override
    public final boolean isEncoding() {
        return hasStickerDrawing;
    }

    @Override
    public final Bitmap getBitmap() {
        if (hasStickerDrawing) {
            return renderFrame();
        }
        return cachedFrame;
    }

    @Override
    public final boolean isPaused() {
        // Because cachedFrame is set whenever hasStickerDrawing is false, this returns true in
        // every case.
        return cachedFrame != null || hasStickerDrawing;
    }

    @Override
    public final void pause() {
        StickersDrawingView view = getStickersView();
        if (view != null) {
            view.getStickersHolder().detachState(stickerState);
        }
    }

    @Override
    public final void resume() {
        StickersDrawingView view = getStickersView();
        if (view != null) {
            view.getStickersHolder().attachState(stickerState);
        }
    }

    /** Stops the frames of an encode that ends: the sticker copy is detached from the view. */
    public final void stop() {
        pause();
    }

    /** Stops, and frees the frame bitmap; the source draws no more frames after this. */
    public final void release() {
        pause();
        canvasHolder.bitmap.recycle();
    }

    public final float getAspectRatio() {
        // Width over height; for example, a 720 by 1280 canvas gives 0.5625.
        return (float) canvasHolder.getWidth() / (float) canvasHolder.getHeight();
    }

    public final FrameMetadata getCanvasSize() {
        // The canvas holder itself is returned as the FrameMetadata.
        return canvasHolder;
    }
}
