package com.vk.im.ui.components.new_chat;

import com.vk.im.engine.models.users.User;

import java.util.ArrayList;
import java.util.List;

public final class NewChatState {
    private final List<Integer> ids;
    private User user;
    private final List<User> users;
    private CharSequence title;

    private NewChatState(List<Integer> ids, User user, List<User> users, CharSequence title) {
        this.ids = ids;
        this.user = user;
        this.users = users;
        this.title = title;
    }

    /**
     * Each bit in defaults replaces one argument: 2 gives a new User, 4 an empty ArrayList, 8 an
     * empty title. For example, 6 replaces user and users and keeps the title. The ids are never
     * replaced.
     */
    public NewChatState(List ids, User user, List users, CharSequence title, int defaults) {
        this(ids,
                (defaults & 2) != 0 ? new User() : user,
                (defaults & 4) != 0 ? new ArrayList() : users,
                (defaults & 8) != 0 ? "" : title);
    }

    public final List<Integer> getIds() {
        return ids;
    }

    /**
     * Appends the other state's users without removing duplicates and takes its user. The ids and
     * title stay as they were, and users must be a list that supports addAll.
     */
    public final void mergeFrom(NewChatState state) {
        this.users.addAll(state.users);
        this.user = state.user;
    }

    public final void setTitle(CharSequence title) {
        this.title = title;
    }

    public final User getUser() {
        return user;
    }

    public final List<User> getUsers() {
        return users;
    }

    public final CharSequence getTitle() {
        return title;
    }

}
