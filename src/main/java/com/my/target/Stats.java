/*
 * Keeps the stats of a banner or section in four groups: general, MRC, playhead and visibility.
 * The general, playhead and visibility groups are hash sets, and Stat does not override equality,
 * so a repeat is dropped only when the very same object is added twice; the MRC list keeps
 * repeats. mergeScaled copies another store in, turning stored percentages into absolute values
 * when a duration is known. sortPlayheadStats hands the playhead stats out ordered by value.
 */
package com.my.target;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;
import java.util.Stack;

/**
 * Stores the stats of a section or a banner.
 */
public final class Stats {

    private final Set<Stat> generalStats = new HashSet<>();
    private final ArrayList<MrcStat> mrcStats = new ArrayList<>();
    private final Set<PlayheadStat> playheadStats = new HashSet<>();
    private final Set<OvvStat> visibilityStats = new HashSet<>();

    private Stats() {
    }

    @NonNull
    private Set<OvvStat> copyVisibilityStats() {
        return new HashSet<>(this.visibilityStats);
    }

    @NonNull
    private Set<PlayheadStat> copyPlayheadStats() {
        return new HashSet<>(this.playheadStats);
    }

    @NonNull
    public final ArrayList<Stat> findStats(@NonNull String type) {
        ArrayList<Stat> statList = new ArrayList<>();
        for (Stat stat : this.generalStats) {
            if (type.equals(stat.getType())) {
                statList.add(stat);
            }
        }
        return statList;
    }

    public final void addMrcStat(@NonNull MrcStat mrcStat) {
        this.mrcStats.add(mrcStat);
    }

    @NonNull
    public static Stats create() {
        return new Stats();
    }

    public final void addVisibilityStat(@NonNull OvvStat visibilityStat) {
        this.visibilityStats.add(visibilityStat);
    }

    public final void addPlayheadStat(@NonNull PlayheadStat playheadStat) {
        this.playheadStats.add(playheadStat);
    }

    public final void addStat(@NonNull Stat stat) {
        this.generalStats.add(stat);
    }

    /**
     * Adds all stats of another store; with a positive duration, pending percentage values
     * are turned into values relative to that duration.
     */
    public final void mergeScaled(@NonNull Stats stats, float duration) {
        this.generalStats.addAll(new HashSet(stats.generalStats));
        this.mrcStats.addAll(new ArrayList(stats.mrcStats));
        // Without a positive duration there is nothing to scale by, so playhead and visibility
        // stats are copied unchanged.
        if (duration <= 0) {
            this.playheadStats.addAll(stats.copyPlayheadStats());
            this.visibilityStats.addAll(stats.copyVisibilityStats());
            return;
        }
        // The copies are new sets but hold the same stat objects, so the values written here also
        // change those stats as seen through the source store.
        for (PlayheadStat playheadStat : stats.copyPlayheadStats()) {
            float lastValue = playheadStat.getPreviousValue();
            if (lastValue >= 0) {
                // For example, a previous value of 25 with a duration of 8 gives value 25 * 8 /
                // 100 = 2. The previous value is then reset to -1, so a later merge does not scale
                // it again.
                playheadStat.setValue((lastValue * duration) / 100);
                playheadStat.setPreviousValue(-1);
            }
            this.playheadStats.add(playheadStat);
        }
        for (OvvStat stat : stats.copyVisibilityStats()) {
            float lastValue = stat.getLastValue();
            if (lastValue >= 0) {
                // Applies the same conversion to visibility stats, using the last value as the
                // percentage.
                stat.setValue((lastValue * duration) / 100);
                stat.setLastValue(-1);
            }
            this.visibilityStats.add(stat);
        }
    }

    public final void addStat(@NonNull String type, @NonNull String data) {
        this.generalStats.add(Stat.of(type, data));
    }

    public final void addStats(@NonNull ArrayList<Stat> stats) {
        this.generalStats.addAll(stats);
    }

    public final void sortPlayheadStats(@NonNull Stack<PlayheadStat> stack) {
        stack.addAll(this.playheadStats);
        // Sorts from highest value to lowest, so the top of the stack holds the smallest. For
        // example, values 5, 1, 3 become [5, 3, 1] and pop returns 1 first. Anything already in
        // the stack is sorted in as well.
        Collections.sort(stack, new Comparator<PlayheadStat>() {
            @Override
            public final int compare(PlayheadStat s1, PlayheadStat s2) {
                return Float.compare(s2.getValue(), s1.getValue());
            }
        });
    }

    public final void addPlayheadStats(@NonNull ArrayList<PlayheadStat> playheadStatArrayList) {
        this.playheadStats.addAll(playheadStatArrayList);
    }
}
