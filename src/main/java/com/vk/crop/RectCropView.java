/*
 * Rectangular crop frame: CropOverlay does the layout, touch and dimming, and this class only
 * supplies the outline, plus the padding constant and the change callback the overlay uses.
 */
package com.vk.crop;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Path;
import android.graphics.RectF;

/**
 * A rectangular crop frame.
 */
public class RectCropView extends CropOverlay {
    /**
     * The frame's distance from the view's sides, 16dp.
     */
    public static final int SIDE_PADDING = (int) (16 * Resources.getSystem().getDisplayMetrics().density);

    public interface CropChangeListener {
        void onCropChange();

        void onCropChangeEnd();
    }

    public RectCropView(Context context) {
        super(context);
    }

    @Override
    protected void addFrame(Path path, RectF frame) {
        path.addRect(frame, Path.Direction.CW);
    }
}
