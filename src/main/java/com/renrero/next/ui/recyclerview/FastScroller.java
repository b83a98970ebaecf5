package com.renrero.next.ui.recyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * The fast-scroll handle of a long list: dragging along it scrolls the list to the same share of its
 * items, while the popup shows the name of the section there, as the list's adapter names it.
 */
public class FastScroller extends View {
    private RecyclerView list;
    private TextView popup;

    public FastScroller(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void attach(RecyclerView list, TextView popup) {
        this.list = list;
        this.popup = popup;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        RecyclerView.Adapter adapter = list == null ? null : list.getAdapter();
        if (adapter == null || adapter.getItemCount() == 0 || getHeight() == 0)
            return false;
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            popup.setVisibility(View.GONE);
            return true;
        }
        float share = Math.max(0, Math.min(1, event.getY() / getHeight()));
        int position = Math.min(adapter.getItemCount() - 1, (int) (share * adapter.getItemCount()));
        list.scrollToPosition(position);
        if (adapter instanceof SectionNameProvider) {
            popup.setText(((SectionNameProvider) adapter).getSectionName(position));
            popup.setVisibility(View.VISIBLE);
        }
        return true;
    }

    public interface SectionNameProvider {
        CharSequence getSectionName(int position);
    }
}
