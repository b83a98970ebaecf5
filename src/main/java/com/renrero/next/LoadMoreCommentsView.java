/*
 * Footer view that switches between a progress indicator and a count label, both found among its
 * children by id, so the layout that supplies those ids must be inflated into it first.
 */
package com.renrero.next;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

public class LoadMoreCommentsView extends FrameLayout {
    public LoadMoreCommentsView(Context context) {
        super(context);
    }

    public LoadMoreCommentsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final void showLoading(boolean loading)
    {
        // INVISIBLE instead of GONE keeps the hidden child's space, so the footer keeps its size
        // when loading toggles.
        findViewById(R.id.loadmore_progress).setVisibility(loading ? View.VISIBLE : View.INVISIBLE);
        findViewById(R.id.loadmore_text).setVisibility(!loading ? View.VISIBLE : View.INVISIBLE);
    }

    public void setNumComments(int numComments)
    {
        TextView text = (TextView)findViewById(R.id.loadmore_text);
        // The count is passed twice: once to choose the plural form, and once as the format
        // argument, so 1 picks the singular text and shows "1".
        text.setText(getResources().getQuantityString(R.plurals.wallview_comments, numComments, numComments));
    }
}
