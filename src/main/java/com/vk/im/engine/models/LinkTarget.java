package com.vk.im.engine.models;

public enum LinkTarget {
    DEFAULT(0),
    INTERNAL(1),
    EXTERNAL(2);

    private final int mTypeAsInt;

    LinkTarget(int typeAsInt) {
        mTypeAsInt = typeAsInt;
    }

    /**
     * This is the inverse of getTypeAsInt (fromInt). 0 maps to DEFAULT, but anything outside 0..2 throws
     * IllegalArgumentException instead of falling back to it.
     */
    public static LinkTarget fromInt(int value) {
        switch (value) {
            case 0: return DEFAULT;
            case 1: return INTERNAL;
            case 2: return EXTERNAL;
            default: throw new IllegalArgumentException("Unknown typeAsInt value: " + value);
        }
    }

    public final int getTypeAsInt() {
        return mTypeAsInt;
    }
}
