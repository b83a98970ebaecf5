/*
 * Maps PeerType and MemberType ordinals to fixed case numbers 1 to 4, filled once when the class
 * loads.
 */
package com.renrero.next.im;

import com.vk.im.engine.models.MemberType;
import com.vk.im.engine.models.PeerType;

// ordinal-to-case tables for switches over PeerType and MemberType
public final class ImEnumMappings {
    /**
     * Enum constants not listed keep the array default of 0. For example,
     * PEER_TYPE_CASES[PeerType.CHAT.ordinal()] is 4.
     */
    public static final int[] PEER_TYPE_CASES = new int[PeerType.values().length];
    public static final int[] MEMBER_TYPE_CASES;

    static {
        PEER_TYPE_CASES[PeerType.USER.ordinal()] = 1;
        PEER_TYPE_CASES[PeerType.EMAIL.ordinal()] = 2;
        PEER_TYPE_CASES[PeerType.GROUP.ordinal()] = 3;
        PEER_TYPE_CASES[PeerType.CHAT.ordinal()] = 4;
        MEMBER_TYPE_CASES = new int[MemberType.values().length];
        MEMBER_TYPE_CASES[MemberType.USER.ordinal()] = 1;
        MEMBER_TYPE_CASES[MemberType.EMAIL.ordinal()] = 2;
        MEMBER_TYPE_CASES[MemberType.GROUP.ordinal()] = 3;
        MEMBER_TYPE_CASES[MemberType.UNKNOWN.ordinal()] = 4;
    }
}
