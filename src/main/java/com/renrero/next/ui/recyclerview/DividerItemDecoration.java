package com.renrero.next.ui.recyclerview;

import android.support.v7.widget.RecyclerView;

/**
 * The dividers of a grid list, drawn per block of rows as the adapter tells.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    public interface DividerProvider {
        /** 2 for the first row of a block, 1 for a row inside it, 0 for a row outside any block. */
        int getBlockType(int position);
    }
}
