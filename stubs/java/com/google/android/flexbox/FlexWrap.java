package com.google.android.flexbox;

/** Stand-in for the flexbox library's wrap values (see FlexboxLayoutManager). */
public final class FlexWrap {
    public static final int WRAP = 1;
}
