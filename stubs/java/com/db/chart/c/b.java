package com.db.chart.c;

import java.util.ArrayList;

/**
 * Stand-in for the WilliamChart library's data set (no registry serves the library), with the
 * members the stats code calls: a (getName()), the set's label; a() and entries, its entries; size(), their
 * count; b(), the entry of largest value (null when empty); e(), whether it has entries; g(), the
 * sum of its values.
 */
public abstract class b {
    public String a;
    public final ArrayList<ChartEntry> entries = new ArrayList<>();

    protected b(String label, String[] labels, float[] values) {
        a = label;
        for (int i = 0; i < values.length; i++) {
            entries.add(new ChartEntry(labels[i], values[i]));
        }
    }

    public String getName() {
        return a;
    }

    public ArrayList<ChartEntry> a() {
        return entries;
    }

    public int size() {
        return entries.size();
    }

    public ChartEntry b() {
        ChartEntry max = null;
        for (ChartEntry entry : entries) {
            if (max == null || entry.d() > max.d()) {
                max = entry;
            }
        }
        return max;
    }

    public boolean e() {
        return !entries.isEmpty();
    }

    public float g() {
        float sum = 0;
        for (ChartEntry entry : entries) {
            sum += entry.d();
        }
        return sum;
    }

    @Override
    public boolean equals(Object other) {
        return other != null && other.getClass() == getClass() && entries.equals(((b) other).entries)
                && (a == null ? ((b) other).a == null : a.equals(((b) other).a));
    }

    @Override
    public int hashCode() {
        return 31 * (a == null ? 0 : a.hashCode()) + entries.hashCode();
    }
}
