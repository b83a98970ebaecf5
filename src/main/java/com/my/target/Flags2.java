/*
 * Unpacks an int into thirteen booleans, computed once in the constructor; flagN is true when bit
 * 2^(N-1) is set. Bits above 4096 are kept in the int but have no flag of their own.
 */
package com.my.target;

import android.support.annotation.NonNull;

/**
 * Bit flags unpacked from an int into boolean fields.
 */
public final class Flags2 {

    @NonNull
    public static final Flags2 LARGE = Flags2.of(4096);

    @NonNull
    public static final Flags2 SMALL = Flags2.of(64);

    private final int bits;
    public final boolean flag1;
    public final boolean flag10;
    public final boolean flag11;
    public final boolean flag12;
    public final boolean flag13;
    public final boolean flag2;
    public final boolean flag3;
    public final boolean flag4;
    public final boolean flag5;
    public final boolean flag6;
    public final boolean flag7;
    public final boolean flag8;
    public final boolean flag9;

    private Flags2(int bits) {
        this.bits = bits;
        // Each test masks a single bit. For example, of(4160) = 4096 + 64 sets flag7 and flag13
        // only, and a negative input such as -1 sets all thirteen flags.
        this.flag1 = (bits & 1) == 1;
        this.flag2 = (bits & 2) == 2;
        this.flag3 = (bits & 4) == 4;
        this.flag4 = (bits & 8) == 8;
        this.flag5 = (bits & 16) == 16;
        this.flag6 = (bits & 32) == 32;
        this.flag7 = (bits & 64) == 64;
        this.flag8 = (bits & 128) == 128;
        this.flag9 = (bits & 256) == 256;
        this.flag10 = (bits & 512) == 512;
        this.flag11 = (bits & 1024) == 1024;
        this.flag12 = (bits & 2048) == 2048;
        this.flag13 = (bits & 4096) == 4096;
    }

    @NonNull
    public static Flags2 of(int bits) {
        // Builds a new instance on every call, so equal inputs give distinct objects.
        return new Flags2(bits);
    }
}
