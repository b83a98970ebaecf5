/*
 * Maps peer kinds to fixed integers 0 to 4 and back. fromTypeAsInt inverts getTypeAsInt and throws
 * IllegalArgumentException for any other value instead of returning UNKNOWN, so a new constant
 * needs a new case.
 */
package com.vk.im.engine.models;

public enum PeerType {
    UNKNOWN      (0),
    USER         (1),
    EMAIL        (2),
    GROUP        (3),
    CHAT         (4);

    private final int mTypeAsInt;

    PeerType(int typeAsInt) {
        mTypeAsInt = typeAsInt;
    }

    public static PeerType fromTypeAsInt(int value) {
        switch (value) {
            case 0:  return UNKNOWN;
            case 1:  return USER;
            case 2:  return EMAIL;
            case 3:  return GROUP;
            case 4:  return CHAT;
            default: throw new IllegalArgumentException("Illegal typeAsInt value: " + value);
        }
    }

    public final int getTypeAsInt() {
        return mTypeAsInt;
    }
}
