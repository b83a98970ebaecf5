/*
 * Collects user, group and email ids in three separate int sets, which callers fill through the
 * getters and merge with addAll.
 */
package com.vk.im.engine.models;

import android.support.annotation.NonNull;

import com.vk.im.engine.utils.collection.IntArraySet;
import com.vk.im.engine.utils.collection.IntSet;

/**
 * The ids of the users, groups and emails that some content names
 */
public final class ContentIds {
    private final IntSet userIds = new IntArraySet();
    private final IntSet groupIds = new IntArraySet();
    private final IntSet emailIds = new IntArraySet();

    @NonNull
    public IntSet getUserIds() {
        // Returns the held set itself, so ids added to it land in this object.
        return userIds;
    }

    @NonNull
    public IntSet getGroupIds() {
        return groupIds;
    }

    @NonNull
    public IntSet getEmailIds() {
        return emailIds;
    }

    /**
     * Unions kind by kind: user ids go only to user ids, and so on, so one number under two kinds
     * stays two entries.
     */
    public void addAll(@NonNull ContentIds ids) {
        userIds.addAll(ids.userIds);
        groupIds.addAll(ids.groupIds);
        emailIds.addAll(ids.emailIds);
    }

    public boolean isEmpty() {
        return userIds.isEmpty() && groupIds.isEmpty() && emailIds.isEmpty();
    }
}
