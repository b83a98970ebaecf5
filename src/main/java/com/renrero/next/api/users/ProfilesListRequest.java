package com.renrero.next.api.users;

import com.renrero.next.api.requests.ProfilesRequest;

/**
 * The lists of people and communities the signed-in user keeps.
 */
public class ProfilesListRequest extends ProfilesRequest {

    private ProfilesListRequest(String method) {
        super(method);
    }

    /** The people and communities whose stories the user hid. */
    public static ProfilesListRequest hiddenFromStories() {
        return new ProfilesListRequest("stories.getBanned");
    }
}
