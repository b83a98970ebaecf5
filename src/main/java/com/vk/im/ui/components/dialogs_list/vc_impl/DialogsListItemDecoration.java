/*
 * Draws a divider line under each row of a RecyclerView. The gap is reserved below every child in
 * getItemOffsets, and the line is painted in that gap in onDraw.
 */
package com.vk.im.ui.components.dialogs_list.vc_impl;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.renrero.next.R;

/**
 * A thin line under each dialog's row (the dialogs list's, and the message search's dialogs).
 */
public final class DialogsListItemDecoration extends RecyclerView.ItemDecoration {

    private final Paint paint = new Paint();
    private final int height;

    public DialogsListItemDecoration(Context context) {
        paint.setColor(context.getResources().getColor(R.color.vklib_actionslistview_divider));
        // The line is one dp rounded to whole pixels, but never thinner than 1 px: a density of
        // 0.75 gives 1 and 2.625 gives 3.
        height = Math.max(1, Math.round(context.getResources().getDisplayMetrics().density));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Each child gets this many pixels of space below it, which is where onDraw paints.
        outRect.set(0, 0, 0, height);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // The line spans the child's width and fills the gap just under its bottom edge.
            c.drawRect(child.getLeft(), child.getBottom(), child.getRight(), child.getBottom() + height, paint);
        }
    }
}
