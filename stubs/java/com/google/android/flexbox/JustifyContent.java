package com.google.android.flexbox;

/** Stand-in for the flexbox library's justify values (see FlexboxLayoutManager). */
public final class JustifyContent {
    public static final int FLEX_START = 0;
    public static final int SPACE_BETWEEN = 3;
}
