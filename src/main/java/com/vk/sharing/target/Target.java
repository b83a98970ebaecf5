package com.vk.sharing.target;

import com.vk.im.engine.models.Image;
import com.vk.im.engine.models.ImageList;
import com.vk.im.engine.models.MembersSimpleInfo;
import com.vk.im.engine.models.dialogs.Dialog;
import com.vk.im.engine.models.users.User;
import com.renrero.next.UserProfile;
import com.renrero.next.api.models.Group;

/**
 * One place to share to or post as: a dialog, a community (its owner id, negative) or a user. Two targets are the
 * same when their ids are.
 */
public final class Target {
    public final int id;
    public final String title;
    public final String photo;
    public boolean selected;

    /** A dialog: a chat's own title and photo, a user's name and avatar from the dialog's members. */
    public Target(Dialog dialog, MembersSimpleInfo members) {
        this.id = dialog.getId();
        User user = members.getUsers().get(dialog.getId());
        this.title = user != null && dialog.getTitle().isEmpty() ? user.getFullName() : dialog.getTitle();
        this.photo = url(user != null && dialog.getPhoto().isEmpty() ? user.getAvatar() : dialog.getPhoto());
    }

    public Target(Group group) {
        this.id = -group.id;
        this.title = group.name;
        this.photo = group.photo;
    }

    public Target(UserProfile profile) {
        this.id = profile.uid;
        this.title = profile.fullName;
        this.photo = profile.photo;
    }

    private static String url(ImageList images) {
        Image image = images.findClosest(100, 100);
        return image != null ? image.getUrl() : null;
    }

    public String getName() {
        return title;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Target && ((Target) other).id == id;
    }

    @Override
    public int hashCode() {
        return id;
    }
}
