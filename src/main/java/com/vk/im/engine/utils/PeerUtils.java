package com.vk.im.engine.utils;

import com.vk.im.engine.models.PeerType;

/**
 * Peer (dialog) ids: a user's is its id, a group's its negated id, a chat's 2000000000 + its id and
 * an email's -2000000000 - its id
 */
public final class PeerUtils {
    private static final int CHAT_OFFSET = 2000000000;

    private PeerUtils() {
    }

    public static PeerType getPeerType(int peerId) {
        if (peerId >= CHAT_OFFSET) return PeerType.CHAT;
        if (peerId > 0) return PeerType.USER;
        if (peerId <= -CHAT_OFFSET) return PeerType.EMAIL;
        if (peerId < 0) return PeerType.GROUP;
        return PeerType.UNKNOWN;
    }

    public static PeerType getType(int peerId) {
        return getPeerType(peerId);
    }

    /**
     * The id of the user, group, chat or email of the peer
     */
    public static int getId(int peerId) {
        switch (getPeerType(peerId)) {
            case CHAT: return peerId - CHAT_OFFSET;
            case GROUP: return -peerId;
            case EMAIL: return -peerId - CHAT_OFFSET;
            default: return peerId;
        }
    }

    public static int getDialogId(int id, PeerType type) {
        switch (type) {
            case CHAT: return CHAT_OFFSET + id;
            case GROUP: return -id;
            case EMAIL: return -CHAT_OFFSET - id;
            default: return id;
        }
    }
}
