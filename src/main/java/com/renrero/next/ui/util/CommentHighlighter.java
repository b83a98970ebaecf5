/*
 * Flashes a row's background by swapping in a two-color transition that shows the first color,
 * then, after 2000 ms, cross-fades to the second color over 400 ms. The pending end step is stored
 * as a view tag, so a repeated call on the same view cancels the earlier step before it schedules
 * a new one.
 */
package com.renrero.next.ui.util;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.view.View;

import com.renrero.next.R;

public final class CommentHighlighter {

    public static void highlight(View itemView) {
        // Padding is read before the background swap and put back after it, so the row keeps its
        // spacing.
        final int paddingLeft = itemView.getPaddingLeft();
        final int paddingTop = itemView.getPaddingTop();
        final int paddingRight = itemView.getPaddingRight();
        final int paddingBottom = itemView.getPaddingBottom();

        final TransitionDrawable transition = new TransitionDrawable(new Drawable[]{new ColorDrawable(0xfff0f5fc), new ColorDrawable(0x008fa9c7)});
        itemView.setBackgroundDrawable(transition);
        itemView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        itemView.invalidate();
        transition.setCrossFadeEnabled(true);

        final View highlightView = itemView;
        // An earlier highlight may still be pending on this view. Cancelling its end step means
        // only the latest call's step runs, clears the tag and fades the background.
        if (highlightView.getTag(R.id.tag_comment_highlight) != null) {
            highlightView.removeCallbacks((Runnable) highlightView.getTag(R.id.tag_comment_highlight));
        }
        final Runnable endHighlight = new Runnable() {
            @Override
            public final void run() {
                transition.startTransition(400);
                // A null tag marks that no highlight is pending on the view.
                highlightView.setTag(R.id.tag_comment_highlight, null);
            }
        };
        highlightView.setTag(R.id.tag_comment_highlight, endHighlight);
        highlightView.postDelayed(endHighlight, 2000);
    }
}
