/*
 * Requests one page of a story's viewers, paged by offset and count, and leaves list parsing to
 * ListApiRequest with the UserProfile parser.
 */
package com.renrero.next.api.stories;

import com.renrero.next.UserProfile;
import com.renrero.next.api.ListApiRequest;

public final class GetStoryViewers extends ListApiRequest<UserProfile> {
    public GetStoryViewers(int owner_id, int story_id, int offset, int count) {
        super("stories.getViewers", UserProfile.PARSER);
        putParam("owner_id", owner_id).putParam("story_id", story_id);
        putParam("offset", offset).putParam("count", count);
        putParam("fields", "name,screen_name,photo_50,photo_100,photo_200,sex,verified,can_write_private_message");
        putParam("photo_sizes", 1);
        putParam("extended", 1);
    }
}
