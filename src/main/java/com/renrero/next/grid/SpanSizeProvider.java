package com.renrero.next.grid;

/**
 * Tells a grid how many spans its items take.
 */
public interface SpanSizeProvider {
    int getSpanSize();
}
