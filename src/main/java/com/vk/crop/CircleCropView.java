package com.vk.crop;

import android.content.Context;
import android.graphics.Path;
import android.graphics.RectF;

/**
 * A round crop frame, always square, as for profile photos.
 */
public class CircleCropView extends CropOverlay {

    public CircleCropView(Context context) {
        super(context);
    }

    @Override
    protected float restrictAspectRatio(float ratio) {
        return 1f;
    }

    @Override
    protected void addFrame(Path path, RectF frame) {
        path.addOval(frame, Path.Direction.CW);
    }
}
