/*
 * Sticker image view that dims its image while a finger is down. A press sets a fixed tint filter
 * on the drawee hierarchy, moves leave it in place, and any other action clears it before normal
 * touch handling runs.
 */
package com.vk.stickers.views;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.MotionEvent;

import com.facebook.drawee.drawable.ScalingUtils;

public class DimmedStickerImageView extends VKStickerCachedImageView {
    // Translucent black tint applied while pressed
    private static final ColorFilter pressedColorFilter = new PorterDuffColorFilter(855638016, PorterDuff.Mode.SRC_ATOP);

    public DimmedStickerImageView(Context context) {
        super(context);
        if(this.getHierarchy() != null) {
            // FIT_CENTER scales the sticker to fit inside the view and keeps its aspect ratio; the
            // null check skips this when there is no hierarchy.
            this.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Masking with 255 drops the pointer-index bits, so multi-touch actions compare as their
        // base action: 0 is down and 2 is move.
        switch(event.getAction() & 255) {
            case 0:
                if(this.getHierarchy() != null) {
                    this.getHierarchy().setActualImageColorFilter(pressedColorFilter);
                }
                break;
            case 2:
                break;
            // Every other action, including up, cancel and pointer-up (6 after masking), removes
            // the tint.
            default:
                if(this.getHierarchy() != null) {
                    this.getHierarchy().setActualImageColorFilter((ColorFilter)null);
                }
        }

        // Always returns the parent's result, so the tint change never decides whether the event
        // is consumed.
        return super.onTouchEvent(event);
    }
}
