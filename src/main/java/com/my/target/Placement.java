/*
 * Collects ad slots for a named placement and sorts each section, as it is added, into one of
 * three lists: enabled, expanded, and the rest. Enabled sections are taken out by width or copied
 * out, expanded ones are polled first in, first out, and the rest only have their levels shifted
 * when a slot is inserted. The stat list comes from StatHolder. merge appends another placement's
 * slots, sections and stats to this one.
 */
package com.my.target;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.my.target.common.media.VideoData;

import java.util.ArrayList;
import java.util.List;

/**
 * A placement that holds ad slots, its sections and its own
 * {@link Stat} collection.
 */
public final class Placement<T extends MediaData> extends StatHolder {

    @NonNull
    private final String name;
    @NonNull
    private final ArrayList<Slot<T>> slots = new ArrayList<>();
    @NonNull
    private final ArrayList<Section2> expandedSections = new ArrayList<>();
    @NonNull
    private final ArrayList<Section2> enabledSections = new ArrayList<>();
    @NonNull
    private final ArrayList<Section2> otherSections = new ArrayList<>();
    /**
     * limit starts at 10 and currentIndex at -1; neither value is checked against the slot count.
     */
    private int limit = 10;
    private int currentIndex = -1;

    private Placement(@NonNull String name) {
        this.name = name;
    }

    @NonNull
    public static Placement<VideoData> create(@NonNull String name) {
        return new Placement<>(name);
    }

    @Override
    public final int count() {
        return this.slots.size();
    }

    @NonNull
    public final ArrayList<Section2> removeByWidth(float width) {
        ArrayList<Section2> sections = new ArrayList<>();
        for (Section2 section : this.enabledSections) {
            // Uses exact float equality, so 320 matches only 320.0 and not 319.99. Matches are
            // removed from the enabled list and returned; if nothing matches, an empty list comes
            // back.
            if (section.getWidth() == width) {
                sections.add(section);
            }
        }
        if (sections.size() > 0) {
            this.enabledSections.removeAll(sections);
        }
        return sections;
    }

    public final void setLimit(int limit) {
        this.limit = limit;
    }

    public final void addSection(@NonNull Section2 section) {
        // Enabled takes precedence: a section that is both enabled and expanded goes only into the
        // enabled list.
        if (section.isEnabled()) {
            this.enabledSections.add(section);
        } else if (section.isExpanded()) {
            this.expandedSections.add(section);
        } else {
            this.otherSections.add(section);
        }
    }

    public final void addSlot(@NonNull Slot<T> slot) {
        this.slots.add(slot);
    }

    public final void insertSlot(@NonNull Slot<T> slot, int position) {
        int size = this.slots.size();
        // The position may equal the size, which appends. Out-of-range positions are ignored
        // without error, and in that case no level changes.
        if (position >= 0 && position <= size) {
            this.slots.add(position, slot);
            for (Section2 section : this.otherSections) {
                int level = section.getLevel();
                // Sections at or after the insertion point move down one. For example, inserting
                // at 1 turns level 1 into 2 and leaves level 0 alone.
                if (level >= position) {
                    section.setLevel(level + 1);
                }
            }
        }
    }

    public final void merge(@NonNull Placement<T> placement) {
        // The other placement keeps its own lists. Its name, limit and current index are not
        // merged.
        this.slots.addAll(placement.slots);
        this.expandedSections.addAll(placement.expandedSections);
        this.enabledSections.addAll(placement.enabledSections);
        this.otherSections.addAll(placement.otherSections);
        addStats(placement.getStats());
    }

    public final void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
    }

    @NonNull
    public final String getName() {
        return this.name;
    }

    public final int getLimit() {
        return this.limit;
    }

    public final int getCurrentIndex() {
        return this.currentIndex;
    }

    @NonNull
    public final List<Slot<T>> getSlots() {
        return new ArrayList<>(this.slots);
    }

    @NonNull
    public final ArrayList<Section2> getEnabledSections() {
        return new ArrayList<>(this.enabledSections);
    }

    @Nullable
    public final Section2 pollExpandedSection() {
        // Removes from the front, so expanded sections come out in the order they were added;
        // returns null once the list is empty.
        if (this.expandedSections.size() > 0) {
            return this.expandedSections.remove(0);
        }
        return null;
    }

    public final void clearOtherSections() {
        this.otherSections.clear();
    }

    public final boolean hasSections() {
        // Sections in the other list do not count here.
        return !this.enabledSections.isEmpty() || !this.expandedSections.isEmpty();
    }
}
