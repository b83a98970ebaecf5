package com.vk.im.engine.models;

public enum ButtonActionType {
    OPEN_URL(1),
    JOIN_GROUP_AND_OPEN_URL(2);

    private final int mTypeAsInt;

    ButtonActionType(int typeAsInt) {
        mTypeAsInt = typeAsInt;
    }

    /**
     * This is the inverse of getTypeAsInt (fromInt). Values outside 1..2 throw IllegalArgumentException, so
     * a new constant needs a case here too.
     */
    public static ButtonActionType fromInt(int value) {
        switch (value) {
            case 1: return OPEN_URL;
            case 2: return JOIN_GROUP_AND_OPEN_URL;
            default: throw new IllegalArgumentException("Unknown typeAsInt value: " + value);
        }
    }

    public final int getTypeAsInt() {
        return mTypeAsInt;
    }
}
