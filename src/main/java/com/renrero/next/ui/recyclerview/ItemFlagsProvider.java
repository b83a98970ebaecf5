package com.renrero.next.ui.recyclerview;

/**
 * An adapter that tells the decorations where each item stands in its block: 2 first, 4 last, 1 in between.
 */
public interface ItemFlagsProvider {
    int getItemFlags(int position);
}
