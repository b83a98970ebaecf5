/*
 * Builds the TransitionProperties used to animate a photo between its thumbnail in the host and
 * its fitted place in the viewer view. The target size letterboxes the photo into the view's
 * measured size. The start scales the photo to cover the thumbnail, centers it there and clips off
 * the overflow and any part outside the host's visible area. With no thumbnail view, or with clips
 * taller than the photo, fallbackTransition is used instead.
 */
package com.vk.photoviewer;

import android.graphics.Rect;
import android.view.View;

import kotlin.math.MathKt;

public final class TransitionCalculator {

    public static final TransitionCalculator INSTANCE = new TransitionCalculator();

    private TransitionCalculator() {

    }

    /**
     * Plain float division: a height of 0 gives Infinity, or NaN when the width is also 0.
     */
    private static float aspectRatio(PhotoViewer.PhotoItem photo) {
        int width = photo.getImageWidth();
        return (float) width / (float) photo.getImageHeight();
    }

    /**
     * Uses the same letterbox fit as createTransition but starts unscaled, and only clips by the
     * visible area's own top and negative bottom.
     */
    private TransitionProperties fallbackTransition(PhotoViewer.ViewerHost host, PhotoViewer.PhotoItem photo, View view,
			float alpha) {
        int vw = view.getMeasuredWidth();
        int vh = view.getMeasuredHeight();
        int toAbsW;
        int toAbsH;
        if ((vw / (float) vh) > TransitionCalculator.aspectRatio(photo)) {
            toAbsH = vh;
            toAbsW = (int) (TransitionCalculator.aspectRatio(photo) * vh);
        } else {
            toAbsW = vw;
            toAbsH = (int) (vw / TransitionCalculator.aspectRatio(photo));
        }
        float toX = (vw - toAbsW) / 2.0f;
        float toY = (vh - toAbsH) / 2.0f;
        int fromClipTop = 0;
        int fromClipBottom = 0;
        Rect visibleArea = host.getThumbBounds();
        if (visibleArea != null) {
            fromClipTop = Math.max(visibleArea.top, 0);
            fromClipBottom = Math.max(-visibleArea.bottom, 0);
        }
        // Starts one view height lower
        return new TransitionProperties(0.0f, alpha, 0.0f, (float) vh, toX, toY, 0, 0, (int) (fromClipTop / 1.0f),
                0, (int) (fromClipBottom / 1.0f), 0, 1.0f, 0.0f, toAbsW, toAbsH, 10880);
    }

    public final TransitionProperties createTransition(PhotoViewer.ViewerHost host, int index,
			PhotoViewer.PhotoItem photo, View view, float alpha) {
        View thumbView = host.getThumbView(index);
        if (thumbView == null) {
            return TransitionCalculator.INSTANCE.fallbackTransition(host, photo, view, alpha);
        }
        Rect thumbBounds = ViewBounds.getBounds(thumbView);
        int vw = view.getMeasuredWidth();
        int vh = view.getMeasuredHeight();
        int toAbsW;
        int toAbsH;
        // If the view is wider than the photo, the height fills the view. Otherwise the width
        // fills it: in a 1080×1920 view, a 4000×3000 photo becomes 1080×810.
        if ((vw / (float) vh) > TransitionCalculator.aspectRatio(photo)) {
            toAbsH = vh;
            toAbsW = (int) (vh * TransitionCalculator.aspectRatio(photo));
        } else {
            toAbsW = vw;
            toAbsH = (int) (vw / TransitionCalculator.aspectRatio(photo));
        }
        // This is the scale at which the fitted photo just covers the thumbnail. For a 200×200
        // thumbnail and an 1080×810 fit: max(0.185, 0.247)=0.247, which scales the photo to about
        // 267×200.
        float aspectRatioDelta = Math.max(thumbBounds.width() / (float) toAbsW, thumbBounds.height() / (float) toAbsH);
        // The start position centers the scaled photo on the thumbnail's center.
        float fromX = thumbBounds.centerX() - aspectRatioDelta * toAbsW / 2.0f;
        float toX = (vw - toAbsW) / 2.0f;
        float fromY = thumbBounds.centerY() - aspectRatioDelta * toAbsH / 2.0f;
        float toY = (vh - toAbsH) / 2.0f;
        // The overflow is measured in full-size units and split evenly between the two sides. In
        // the example, (1080−200/0.247)/2 gives 135 on each side, and the vertical overflow is 0.
        float fromClipX = (Math.max(toAbsW - (thumbBounds.width() / aspectRatioDelta), 0.0f) / 2);
        float fromClipTop = (Math.max(toAbsH - (thumbBounds.height() / aspectRatioDelta), 0.0f) / 2);
        float fromClipBottom = (Math.max(toAbsH - (thumbBounds.height() / aspectRatioDelta), 0.0f) / 2);
        int fromClipTopInt = 0;
        int fromClipBottomInt = 0;
        Rect visibleArea = host.getThumbBounds();
        if (visibleArea != null) {
            // These are the thumbnail pixels hidden above or below the host's visible area.
            fromClipTopInt = Math.max(visibleArea.top - thumbBounds.top, 0);
            fromClipBottomInt = Math.max(thumbBounds.bottom - visibleArea.bottom, 0);
        }
        // Dividing by the scale turns thumbnail pixels into full-size units before they are added
        // to the overflow clip.
        int fromClipTopInt2 = (int) (fromClipTopInt / aspectRatioDelta) + MathKt.roundToInt(fromClipTop);
        int fromClipBottomInt2 = (int) (fromClipBottomInt / aspectRatioDelta) + MathKt.roundToInt(fromClipBottom);
        // If either clip exceeds the whole fitted height, the start state is dropped and the
        // fallback is used.
        if (fromClipTopInt2 <= toAbsH && fromClipBottomInt2 <= toAbsH) {
            return new TransitionProperties(0.0f, alpha, fromX, fromY, toX, toY, MathKt.roundToInt(fromClipX),
                    0, fromClipTopInt2, 0, fromClipBottomInt2, 0, aspectRatioDelta, 0.0f, toAbsW, toAbsH,
                    10880);
        }
        return TransitionCalculator.INSTANCE.fallbackTransition(host, photo, view, alpha);
    }
}
