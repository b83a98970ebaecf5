package com.db.chart.c;

/** Stand-in for the WilliamChart library's line set (no registry serves the library). */
public class c extends b {
    public c(String label, String[] labels, float[] values) {
        super(label, labels, values);
    }
}
