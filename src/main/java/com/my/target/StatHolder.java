/*
 * Keeps an ordered list of stats for a subclass, which also reports its own count. findStats
 * filters by exact type in insertion order. getStats returns a copy, so only addStats changes the
 * stored list.
 */
package com.my.target;

import android.support.annotation.NonNull;

import java.util.ArrayList;

/**
 * Base class that holds a list of stats.
 */
public abstract class StatHolder {

    @NonNull
    private final ArrayList<Stat> stats = new ArrayList<>();

    @NonNull
    public final ArrayList<Stat> findStats(@NonNull String type) {
        ArrayList<Stat> statList = new ArrayList<>();
        for (Stat stat : this.stats) {
            if (type.equals(stat.getType())) {
                statList.add(stat);
            }
        }
        return statList;
    }

    public abstract int count();

    public final void addStats(@NonNull ArrayList<Stat> newStats) {
        this.stats.addAll(newStats);
    }

    @NonNull
    public final ArrayList<Stat> getStats() {
        return new ArrayList<>(this.stats);
    }
}
