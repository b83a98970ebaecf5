/* Stand-in for ExoPlayer (not served by the registry at the versions the app uses): the members the app calls only. */
package com.google.android.exoplayer2;

public final class C {
    public static final long LENGTH_UNSET = -1;
    public static final long TIME_UNSET = Long.MIN_VALUE + 1;
    public static final int RESULT_END_OF_INPUT = -1;
    public static final int DATA_TYPE_MEDIA = 1;

    private C() {
    }
}
