package com.tonicartos.superslim;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.ViewGroup;

/**
 * Stand-in for the superslim library's sectioned layout manager (no registry serves the library):
 * it lays the rows out in one column in adapter order, a section's header as one more row. The
 * section settings that the rows' params carry (header display, section layout, first position,
 * columns) are kept there but do not change the layout.
 */
public class LayoutManager extends LinearLayoutManager {

    public LayoutManager(Context context) {
        super(context);
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public RecyclerView.LayoutParams generateLayoutParams(ViewGroup.LayoutParams lp) {
        return LayoutParams.from(lp);
    }

    @Override
    public RecyclerView.LayoutParams generateLayoutParams(Context c, AttributeSet attrs) {
        return new LayoutParams(c, attrs);
    }

    @Override
    public boolean checkLayoutParams(RecyclerView.LayoutParams lp) {
        return lp instanceof LayoutParams;
    }

    /**
     * A row's place in its section: whether it is the section's header, how the header shows, the
     * section's layout and the position of the section's first row.
     */
    public static class LayoutParams extends RecyclerView.LayoutParams {
        public boolean isHeader;
        public int headerDisplay;
        private int sectionManager;
        private int firstPosition;

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
            if (source instanceof LayoutParams) {
                LayoutParams lp = (LayoutParams) source;
                isHeader = lp.isHeader;
                headerDisplay = lp.headerDisplay;
                sectionManager = lp.sectionManager;
                firstPosition = lp.firstPosition;
            }
        }

        public static LayoutParams from(ViewGroup.LayoutParams source) {
            return source instanceof LayoutParams ? (LayoutParams) source : new LayoutParams(source);
        }

        public void setSlm(int id) {
            sectionManager = id;
        }

        public void setFirstPosition(int position) {
            firstPosition = position;
        }
    }
}
