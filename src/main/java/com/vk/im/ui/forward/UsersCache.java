package com.vk.im.ui.forward;

import android.util.SparseArray;

import com.vk.im.engine.models.users.User;

/**
 * The app's own copy of the users the IM engine knows, kept current by the engine's events.
 */
public interface UsersCache {
    void updateUsers(SparseArray<User> users);

    void clear();
}
