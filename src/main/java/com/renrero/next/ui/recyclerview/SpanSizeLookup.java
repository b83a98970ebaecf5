package com.renrero.next.ui.recyclerview;

/**
 * An adapter that tells the decorations where each item stands in its block: 2 opens a block, 4 closes it (6 for
 * a block of one), 1 for an item in between; DividerItemDecoration lists the other bits.
 */
public interface SpanSizeLookup {
    int getSpanSize(int position);
}
