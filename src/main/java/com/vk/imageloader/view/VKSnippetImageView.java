package com.vk.imageloader.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;

import com.facebook.drawee.generic.RoundingParams;

/**
 * The picture of a snippet (a link, product, place, app or podcast card): a VKImageView whose type sets the corners
 * it rounds.
 */
public class VKSnippetImageView extends VKImageView {

    /**
     * The corner radius in dp of each type (top left, top right, bottom right, bottom left): the card snippets
     * round their top, an app icon (5) and a podcast cover (6) all corners.
     */
    private static final float[][] CORNERS = {
            {4, 4, 0, 0}, {4, 4, 0, 0}, {4, 4, 0, 0}, {4, 4, 0, 0}, {4, 4, 0, 0}, {10, 10, 10, 10}, {4, 4, 4, 4}};

    public VKSnippetImageView(Context context) {
        super(context);
    }

    public VKSnippetImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VKSnippetImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setType(int type) {
        float[] corners = CORNERS[type];
        float density = getResources().getDisplayMetrics().density;
        getHierarchy().setRoundingParams(RoundingParams.fromCornersRadii(corners[0] * density,
                corners[1] * density, corners[2] * density, corners[3] * density));
    }

    public void setPlaceholderColor(int color) {
        setPlaceholderImage(new ColorDrawable(color));
    }
}
