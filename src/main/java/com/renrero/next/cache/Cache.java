package com.renrero.next.cache;

import android.util.SparseArray;

import com.renrero.next.UserProfile;

import java.util.List;

/**
 * The users the app has seen (a page that was opened, a friend whose lists changed), by id, for
 * the app's lifetime.
 */
public final class Cache {
    private static final SparseArray<UserProfile> users = new SparseArray<>();

    private Cache() {
    }

    /**
     * Keeps the users; with replace, a user kept before is replaced, else only new ones are added.
     */
    public static synchronized void putUsers(List<UserProfile> list, boolean replace) {
        for (UserProfile user : list) {
            if (replace || users.get(user.uid) == null) {
                users.put(user.uid, user);
            }
        }
    }

    /**
     * Replaces the users kept before; with add, users not kept yet are added too.
     */
    public static synchronized void updateUsers(List<UserProfile> list, boolean add) {
        for (UserProfile user : list) {
            if (add || users.get(user.uid) != null) {
                users.put(user.uid, user);
            }
        }
    }
}
