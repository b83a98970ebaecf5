package com.vk.dto.newsfeed;

import com.renrero.next.UserProfile;
import com.renrero.next.attachments.PhotoAttachment;

/**
 * A tag of the user on a photo that waits for the user's answer: the photo, who tagged the user
 * and the id the answer (photos.confirmTag or photos.removeTag) names.
 */
public final class TagConfirmation {
    private final PhotoAttachment photo;
    private final UserProfile profile;
    private final int groupId;

    public TagConfirmation(PhotoAttachment photo, UserProfile profile, int groupId) {
        this.photo = photo;
        this.profile = profile;
        this.groupId = groupId;
    }

    public PhotoAttachment getPhoto() {
        return photo;
    }

    public UserProfile getProfile() {
        return profile;
    }

    public int getGroupId() {
        return groupId;
    }
}
