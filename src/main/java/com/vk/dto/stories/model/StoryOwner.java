/*
 * Wraps either a user profile or a community, and each getter checks the group first, then the
 * user. An owner with neither slot set has id 0, a null name and photo, and counts as a User. A
 * parcel holds both slots, user then group, and CREATOR rebuilds the owner from whichever slot
 * came back. isCurrentUser compares the user's uid with the signed-in account's.
 */
package com.vk.dto.stories.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.renrero.next.UserProfile;
import com.renrero.next.api.models.Group;
import com.renrero.next.auth.AuthManager;

/**
 * Whose stories a container holds: a user or a community (the other slot is null).
 */
public final class StoryOwner implements Parcelable {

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
        // Community ids are negated so they share one number space with users: group 42 gives -42,
        // user 42 gives 42, and neither gives 0.
        return group != null ? -group.id : user != null ? user.uid : 0;
    }

    public String getName() {
        return group != null ? group.name : user != null ? user.fullName : null;
    }

    public String getPhoto() {
        return group != null ? group.photo : user != null ? user.photo : null;
    }

    public OwnerType getType() {
        // Anything without a group reports User, including an owner whose user slot is also null.
        return group != null ? OwnerType.Community : OwnerType.User;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(user, flags);
        // Written as user then group; the creator reads them in that same order.
        dest.writeParcelable(group, flags);
    }

    public static final Creator<StoryOwner> CREATOR = new Creator<StoryOwner>() {
        @Override
        public StoryOwner createFromParcel(Parcel in) {
            UserProfile user = in.readParcelable(UserProfile.class.getClassLoader());
            Group group = in.readParcelable(Group.class.getClassLoader());
            // A group that comes back wins; otherwise the user is wrapped, which may itself be
            // null.
            return group != null ? new StoryOwner(group) : new StoryOwner(user);
        }

        @Override
        public StoryOwner[] newArray(int size) {
            return new StoryOwner[size];
        }
    };

    public boolean isCommunity() {
        return group != null;
    }

    public boolean isCurrentUser() {
        // False for a community, and when there is no signed-in account.
        return user != null && AuthManager.getCurrent() != null && user.uid == AuthManager.getCurrent().getUid();
    }
}
