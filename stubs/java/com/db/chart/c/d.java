package com.db.chart.c;

/** Stand-in for the WilliamChart library's bar set, which pie charts are drawn from (no registry serves the library). */
public class d extends b {
    public d(String label, String[] labels, float[] values) {
        super(label, labels, values);
    }
}
