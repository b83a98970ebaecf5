package com.renrero.next.ui.recyclerview;

/**
 * An adapter that tells the decorations where each item stands in its block: 2 first, 4 last, 1 in between.
 * The same flags as SpanSizeLookup's, under another name, so DividerItemDecoration reads them too.
 */
public interface ItemFlagsProvider extends SpanSizeLookup {
    int getItemFlags(int position);

    @Override
    default int getSpanSize(int position) {
        return getItemFlags(position);
    }
}
