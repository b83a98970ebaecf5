package com.vk.imageloader.view;

import android.content.Context;
import android.widget.FrameLayout;

import com.facebook.drawee.generic.RoundingParams;

/**
 * A fixed number of images in one view, each placed by its insets from the view's edges and rounded at its own
 * corners (a grid of photos).
 */
public class MosaicImageView extends FrameLayout {

    public MosaicImageView(Context context, int count) {
        super(context);
        for (int i = 0; i < count; i++) {
            addView(new VKImageView(context), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    public void setItemInsets(int index, int left, int top, int right, int bottom) {
        LayoutParams params = (LayoutParams) getItem(index).getLayoutParams();
        params.setMargins(left, top, right, bottom);
        getItem(index).setLayoutParams(params);
    }

    public void setItemCornerRadii(int index, int topLeft, int topRight, int bottomRight, int bottomLeft) {
        getItem(index).getHierarchy().setRoundingParams(
                RoundingParams.fromCornersRadii(topLeft, topRight, bottomRight, bottomLeft));
    }

    /**
     * Shows the image at the url in the item at the index; a null url clears it.
     */
    public void load(int index, String url) {
        getItem(index).load(url);
    }

    private VKImageView getItem(int index) {
        return (VKImageView) getChildAt(index);
    }
}
