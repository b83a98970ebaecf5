package com.vk.im.engine.internal;

/**
 * Checks of the ids the engine gets: users have positive ids, groups are given by their positive id
 */
public final class GroupIds {

    private GroupIds() {
    }

    public static boolean isUser(int id) {
        return id > 0;
    }

    public static boolean isGroup(int id) {
        return id > 0;
    }
}
