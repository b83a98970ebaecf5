package com.renrero.next.im;

import com.vk.im.engine.models.MemberType;
import com.vk.im.engine.models.PeerType;

// ordinal-to-case tables for switches over PeerType and MemberType
public final class ImEnumMappings {
    /**
     * The index is a constant's ordinal and the value is its case number, 1 to 4. Constants not
     * listed keep 0.
     */
    public static final int[] $EnumSwitchMapping$0 = new int[PeerType.values().length];
    public static final int[] $EnumSwitchMapping$1;

    static {
        $EnumSwitchMapping$0[PeerType.USER.ordinal()] = 1;
        $EnumSwitchMapping$0[PeerType.EMAIL.ordinal()] = 2;
        $EnumSwitchMapping$0[PeerType.GROUP.ordinal()] = 3;
        $EnumSwitchMapping$0[PeerType.CHAT.ordinal()] = 4;
        // Sized from MemberType.values(), so every MemberType constant has a slot.
        $EnumSwitchMapping$1 = new int[MemberType.values().length];
        $EnumSwitchMapping$1[MemberType.USER.ordinal()] = 1;
        $EnumSwitchMapping$1[MemberType.EMAIL.ordinal()] = 2;
        $EnumSwitchMapping$1[MemberType.GROUP.ordinal()] = 3;
        $EnumSwitchMapping$1[MemberType.UNKNOWN.ordinal()] = 4;
    }
}
