/*
 * Maps enum ordinals to switch case numbers: USER, EMAIL and GROUP member types become 1, 2 and 3,
 * and the CHAT peer type becomes 1. Every other ordinal keeps the array default of 0.
 */
package com.renrero.next.im.notifications;

import com.vk.im.engine.models.MemberType;
import com.vk.im.engine.models.PeerType;

public final class NotificationEnumMappings {
    public static final int[] MEMBER_TYPE_CASES = new int[MemberType.values().length];
    public static final int[] PEER_TYPE_CASES;

    static {
        MEMBER_TYPE_CASES[MemberType.USER.ordinal()] = 1;
        MEMBER_TYPE_CASES[MemberType.EMAIL.ordinal()] = 2;
        MEMBER_TYPE_CASES[MemberType.GROUP.ordinal()] = 3;
        // Sized from PeerType.values().length, so each peer ordinal has a slot.
        PEER_TYPE_CASES = new int[PeerType.values().length];
        PEER_TYPE_CASES[PeerType.CHAT.ordinal()] = 1;
    }
}
