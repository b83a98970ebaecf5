package com.renrero.next.api.newsfeed;

import com.vk.api.base.ApiRequest;
import com.vk.dto.newsfeed.Owner;
import com.vk.dto.newsfeed.entries.NewsEntry;
import com.vk.dto.newsfeed.entries.Post;
import com.renrero.next.NewsfeedList;
import com.renrero.next.data.UserNotification;
import com.renrero.next.data.VKFromList;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/**
 * One page of the news feed, or of one of the user's feed lists (listId above 0), from the cursor
 * given; the response's next-from is where the next page starts, empty at the end.
 */
public final class NewsfeedGet extends ApiRequest<NewsfeedGet.Response> {

    /**
     * The offset, top-feed, filter, ads, last-opened and flag arguments are the feed's ranking
     * settings, which the server does not take: it gives its posts newest first.
     */
    public NewsfeedGet(String offset, int count, int listId, String startFrom, boolean top, int filters, int returnBanned,
                       int adsMode, int lastOpenedLag, boolean flag, String fields) {
        super("newsfeed.get");
        putParam("start_from", startFrom);
        putParam("count", count);
        putParam("filters", "post");
        putParam("return_banned", returnBanned);
        putParam("fields", fields);
        if (listId > 0) {
            putParam("source_ids", "list" + listId);
        }
    }

    @Override
    public Response parseResponse(JSONObject json) {
        JSONObject response = json.optJSONObject("response");
        Response list = new Response(response == null ? "" : response.optString("next_from"));
        JSONArray items = response == null ? null : response.optJSONArray("items");
        for (int i = 0; items != null && i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            if (item != null && "post".equals(item.optString("type"))) {
                list.add(Post.fromJson(item, Owner.parseOwners(response), null));
            }
        }
        return list;
    }

    /**
     * The least time between two loads of the same feed, in ms: the server's feed changes no
     * faster, top feed or not.
     */
    public static long getReloadInterval(boolean top) {
        return 60000L;
    }

    /** A page of feed entries, with the user's feed lists and notifications when read from the cache. */
    public static final class Response extends VKFromList<NewsEntry> {
        public List<NewsfeedList> lists;
        public List<UserNotification> notifications;
        public boolean isSmartNews;

        public Response(String nextFrom) {
            super(nextFrom);
        }
    }
}
