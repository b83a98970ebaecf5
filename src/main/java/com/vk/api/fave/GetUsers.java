/*
 * Paged request for fave.getUsers whose items are parsed into UserProfile objects by
 * UserProfile.PARSER.
 */
package com.vk.api.fave;

import com.renrero.next.UserProfile;
import com.renrero.next.api.ListApiRequest;

public final class GetUsers extends ListApiRequest<UserProfile>
{
    public GetUsers( int offset, int count )
    {
        super("fave.getUsers", UserProfile.PARSER);
        // Every page asks for three avatar sizes plus online status for each profile.
        putParam("fields", "photo_100,photo_200,photo_50,online");
        putParam("offset", offset).putParam("count", count);
    }
}
