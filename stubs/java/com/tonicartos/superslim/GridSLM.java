package com.tonicartos.superslim;

import android.view.ViewGroup;

/**
 * Stand-in for the superslim library's grid section layout (no registry serves the library): the
 * id a row's params name it by, and the params that hold a grid section's column settings.
 */
public class GridSLM {
    public static final int ID = 2;

    public static class LayoutParams extends LayoutManager.LayoutParams {
        private int columnWidth = -1;
        private int numColumns = -1;

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
            if (source instanceof LayoutParams) {
                columnWidth = ((LayoutParams) source).columnWidth;
                numColumns = ((LayoutParams) source).numColumns;
            }
        }

        public static LayoutParams from(ViewGroup.LayoutParams source) {
            return source instanceof LayoutParams ? (LayoutParams) source : new LayoutParams(source);
        }

        public void setColumnWidth(int width) {
            columnWidth = width;
        }

        public void setNumColumns(int count) {
            numColumns = count;
        }
    }
}
