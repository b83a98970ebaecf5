/*
 * Fetches a video's like count and whether it is liked in one execute call, and parses both into a
 * LikesInfo.
 */
package com.renrero.next.api.video;

import com.vk.api.base.ApiRequest;
import com.renrero.next.UserProfile;
import com.renrero.next.utils.L;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONObject;

public final class GetVideoLikes extends ApiRequest
{
    public GetVideoLikes(int itemOwnerId, int itemId)
    {
        super( "execute" );
        // The script uses %1$d for the item id and %2$d for the owner id, so each argument is
        // reused; count:1 keeps the list short because only its total count is read.
        putParam("code", String.format( Locale.US, "return {l:API.likes.getList({type:\"video\",item_id:%1$d,owner_id:%2$d,count:1}).count,il:API.likes.isLiked({type:\"video\",item_id:%1$d,owner_id:%2$d})};", itemId, itemOwnerId ) );
    }

    public static final class LikesInfo {
        public int state;
        public boolean liked;
        public int likeCount;
        public ArrayList<UserProfile> profiles;
    }

    @Override
    public final Object parseResponse(JSONObject response) throws Exception
    {
        LikesInfo l = null;
        try
        {
            ArrayList<UserProfile> userProfiles = new ArrayList<>();
            l = new LikesInfo();
            l.profiles = userProfiles;
            l.likeCount = response.getJSONObject( "response" ).getInt( "l" );
            l.liked = response.getJSONObject( "response" ).getJSONObject( "il" ).getInt( "liked" ) == 1;
            l.state = -1;
        }
        catch(Exception exc)
        {
            // Any parse failure, such as a missing key, is logged and makes the result null, so
            // callers must check for null.
            L.logWarning("vk", exc);
            l = null;
        }
        return l;
    }
}
