/*
 * Builds a flat list in which each section is a header item followed by its items, and records the
 * section of each position plus the start and length of each section. addSection appends sections
 * in order, addItems appends raw items with no section records, and clear resets everything.
 * Lookups go through SparseIntArrays, which return 0 or the given default for keys never stored.
 */
package com.renrero.next.ui.util;

import android.support.annotation.Nullable;
import android.util.SparseIntArray;

import java.util.ArrayList;
import java.util.List;

public class SectionedSegmenter implements Segmenter {

    private final List<CharSequence> headers = new ArrayList<>();
    private final List items = new ArrayList<>();
    /**
     * Maps a section to the position of its header row.
     */
    private final SparseIntArray sectionStarts = new SparseIntArray();
    /**
     * Maps a position, whether header or item, to its section.
     */
    private final SparseIntArray itemSections = new SparseIntArray();
    /**
     * The item count of each section, not counting the header.
     */
    private final SparseIntArray sectionLengths = new SparseIntArray();
    private int sectionCount;

    @Override
    public final CharSequence getHeader(int section) {
        return headers.get(section);
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }

    @Override
    public final int getSectionLength(int section) {
        return sectionLengths.get(section);
    }

    public final void addSection(List list, CharSequence header) {
        addSection(list, header, 0, list.size());
    }

    /**
     * from is inclusive and to is exclusive. For example, a first section of 3 items puts the
     * header at 0 and the items at 1 to 3 with length 3, and the next header goes at 4.
     */
    public final void addSection(List list, CharSequence header, int from, int to) {
        final int section = headers.size();
        final int position = items.size();
        headers.add(header);
        sectionStarts.put(section, position);
        sectionLengths.put(section, to - from);
        sectionCount++;
        int wpos = position + 1;
        addItem(header, position, section);
        for (int i = from; i < to; i++) {
            addItem(list.get(i), wpos, section);
            wpos++;
        }
    }

    private void addItem(Object item, int position, int section) {
        items.add(item);
        itemSections.put(position, section);
    }


    @Nullable
    @Override
    public final Footer getFooter() {
        return null;
    }

    /**
     * Items added here get no section entries, so getSectionIndex reports 0 for them.
     */
    public final void addItems(List list, boolean clear) {
        if (clear) {
            clear();
        }
        items.addAll(list);
    }

    @Override
    public final void loadMore() {
    }

    @Override
    public final <T> T getItem(int position) {
        return (T) items.get(position);
    }

    @Override
    public final boolean isHeader(int position) {
        // Positions with no recorded section, such as those added by addItems, resolve to -1 and
        // so are never headers.
        return toHeaderPosition(position, -1) == position;
    }

    @Override
    public final int getSectionCount() {
        return sectionCount;
    }

    @Override
    public final int getSectionIndex(int position) {
        return itemSections.get(position);
    }

    @Override
    public final int getHeaderPosition(int section) {
        return toHeaderPosition(section, 0);
    }

    private int toHeaderPosition(int section, int defaultValue) {
        return sectionStarts.get(itemSections.get(section, defaultValue), defaultValue);
    }

    public final void clear() {
        headers.clear();
        items.clear();
        sectionStarts.clear();
        itemSections.clear();
        sectionLengths.clear();
        sectionCount = 0;
    }
}
