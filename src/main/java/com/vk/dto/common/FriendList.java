package com.vk.dto.common;

/**
 * One of the user's friend lists: its id (a bit of a friend's lists mask) and its name.
 */
public final class FriendList {
    private final int id;
    private final String name;

    public FriendList(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
