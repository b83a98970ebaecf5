/*
 * Maps each member kind to the int it is stored as, and back again.
 */
package com.vk.im.engine.models;

/**
 * Kind of a message sender or a chat member
 */
public enum MemberType {
    UNKNOWN(0),
    USER(1),
    EMAIL(2),
    GROUP(3);

    private final int typeAsInt;

    MemberType(int typeAsInt) {
        this.typeAsInt = typeAsInt;
    }

    public static MemberType fromTypeAsInt(int value) {
        for (MemberType type : values()) {
            if (type.typeAsInt == value) {
                return type;
            }
        }
        // There is no fallback to UNKNOWN: any number outside 0 to 3 throws.
        throw new IllegalArgumentException("Unknown typeAsInt value: " + value);
    }

    public final int getTypeAsInt() {
        return typeAsInt;
    }
}
