package com.vk.dto.stories.model;

import com.renrero.next.UserProfile;
import com.renrero.next.api.models.Group;
import com.renrero.next.auth.AuthManager;

/**
 * Whose stories a container holds: a user or a community (the other slot is null).
 */
public final class StoryOwner {

    public enum OwnerType {
        User,
        Community,
        Promo
    }

    public final UserProfile user;
    public final Group group;

    public StoryOwner(UserProfile user) {
        this.user = user;
        this.group = null;
    }

    public StoryOwner(Group group) {
        this.user = null;
        this.group = group;
    }

    public int getId() {
        return group != null ? -group.id : user != null ? user.uid : 0;
    }

    public String getName() {
        return group != null ? group.name : user != null ? user.fullName : null;
    }

    public String getPhoto() {
        return group != null ? group.photo : user != null ? user.photo : null;
    }

    public OwnerType getType() {
        return group != null ? OwnerType.Community : OwnerType.User;
    }

    public boolean isCurrentUser() {
        return user != null && AuthManager.getCurrent() != null && user.uid == AuthManager.getCurrent().getUid();
    }
}
