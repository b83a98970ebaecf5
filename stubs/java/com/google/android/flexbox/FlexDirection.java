package com.google.android.flexbox;

/** Stand-in for the flexbox library's direction values (see FlexboxLayoutManager). */
public final class FlexDirection {
    public static final int ROW = 0;
}
