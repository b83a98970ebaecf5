package com.vk.imageloader.view;

import android.content.Context;
import android.util.AttributeSet;

import com.facebook.drawee.generic.RoundingParams;

/**
 * A VKImageView that shows its image (and placeholder) cut to a circle, as for user pictures.
 */
public class VKCircleImageView extends VKImageView {

    public VKCircleImageView(Context context) {
        super(context);
        init();
    }

    public VKCircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VKCircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        getHierarchy().setRoundingParams(RoundingParams.asCircle());
    }
}
