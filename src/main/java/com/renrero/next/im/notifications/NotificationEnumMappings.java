package com.renrero.next.im.notifications;

import com.vk.im.engine.models.MemberType;
import com.vk.im.engine.models.PeerType;

public final class NotificationEnumMappings {
    /**
     * Ordinals are read at class init, so the table follows the current enum order; unmapped
     * ordinals stay 0.
     */
    public static final int[] $EnumSwitchMapping$0 = new int[MemberType.values().length];
    public static final int[] $EnumSwitchMapping$1;

    static {
        $EnumSwitchMapping$0[MemberType.USER.ordinal()] = 1;
        $EnumSwitchMapping$0[MemberType.EMAIL.ordinal()] = 2;
        $EnumSwitchMapping$0[MemberType.GROUP.ordinal()] = 3;
        $EnumSwitchMapping$1 = new int[PeerType.values().length];
        // Only CHAT is mapped; every other peer type reads as 0.
        $EnumSwitchMapping$1[PeerType.CHAT.ordinal()] = 1;
    }
}
