package com.vk.im.engine.models;

public enum SourceType {
    UNKNOWN(0),
    USER(1),
    GROUP(2);

    private final int mTypeAsInt;

    SourceType(int typeAsInt) {
        mTypeAsInt = typeAsInt;
    }

    /**
     * This is the inverse of getTypeAsInt (fromInt). Values outside 0..2 throw IllegalArgumentException
     * rather than mapping to UNKNOWN.
     */
    public static SourceType fromInt(int value) {
        switch (value) {
            case 0:  return UNKNOWN;
            case 1:  return USER;
            case 2:  return GROUP;
            default: throw new IllegalArgumentException("Unknown typeAsInt value: " + value);
        }
    }

    public final int getTypeAsInt() {
        return mTypeAsInt;
    }
}
