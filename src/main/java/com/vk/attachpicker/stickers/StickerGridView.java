/*
 * Grid of stickers whose column count is recomputed on every measure from the measured width and
 * the sticker size dimension.
 */
package com.vk.attachpicker.stickers;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.renrero.next.R;

public final class StickerGridView extends RecyclerView
{
    public StickerGridView(Context context)
    {
        super(context);
    }

    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int stickerSize = (int) getResources().getDimension(R.dimen.picker_sticker_size);
        // Never fewer than 3 columns: width 1080 with size 100 gives 10, while width 250 gives 2,
        // which is raised to 3.
        int spanCount = Math.max(3, getMeasuredWidth() / stickerSize);
        // If a layout manager is set, it must be a GridLayoutManager for this cast to succeed.
        if (getLayoutManager() != null) {
            ((GridLayoutManager) getLayoutManager()).setSpanCount(spanCount);
        }
    }

}
