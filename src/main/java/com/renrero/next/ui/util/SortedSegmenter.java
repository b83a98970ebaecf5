/*
 * Fills a sectioned list from one list. It can first add a starred section holding the first top
 * items in their given order. It then sorts the list with the comparator and cuts it into one
 * section per run of equal keys.
 */
package com.renrero.next.ui.util;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class SortedSegmenter extends SectionedSegmenter {
    public static final CharSequence STAR = "\u2605";

    public final <T> void sortAndSection(List<T> items, Comparator<T> comparator, KeyExtractor<T> extractor, int top, boolean headers) {
        if (headers) {
            if (top > 0 && !items.isEmpty()) {
                // Taken before sorting, so this section holds the first top items in the incoming
                // order.
                addSection(items, STAR, 0, Math.min(items.size(), top));
            }
            // Sorts the caller's list in place.
            Collections.sort(items, comparator);

            int start = 0;
            char last = 0;
            // The extra pass past the end flushes the last section.
            for (int i = 0; i < items.size() + 1; i++) {
                char sign = 0;
                boolean isNewSection = true;
                if (i < items.size()) {
                    sign = extractor.getKey(items.get(i));
                    isNewSection = (last != sign);
                }
                if (isNewSection) {
                    if (last != 0) {
                        // For example, keys A, A, B emit A for items 0 to 2 when B appears at
                        // index 2, then B for items 2 to 3 on the pass past the end.
                        addSection(items, String.valueOf(last), start, i);
                    }
                    start = i;
                    last = sign;
                }
            }
        } else {
            // Without headers the list is appended unsorted and unsectioned.
            addItems(items, false);
        }
    }

    public interface KeyExtractor<T> {
        char getKey(T item);
    }
}
