package com.db.chart.c;

/**
 * Stand-in for one point of the WilliamChart library (no registry serves the library): a label
 * and its value (c() and d() read them too).
 */
public class ChartEntry {
    public final String label;
    public final float value;

    public ChartEntry(String label, float value) {
        this.label = label;
        this.value = value;
    }

    public String c() {
        return label;
    }

    public float d() {
        return value;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ChartEntry && ((ChartEntry) other).value == value
                && (label == null ? ((ChartEntry) other).label == null : label.equals(((ChartEntry) other).label));
    }

    @Override
    public int hashCode() {
        return 31 * (label == null ? 0 : label.hashCode()) + Float.floatToIntBits(value);
    }
}
