/*
 * Loads one page of comments on a video together with the users and groups who wrote them. The
 * constructor sends the paging and like parameters. parseResponse gathers every profile and group
 * into one SparseArray keyed by Owner.getId. It then builds a NewsComment per item, handing each
 * one that owner table and a fresh SparseArray, and returns the comments in response order.
 */
package com.renrero.next.api.video;

import android.util.SparseArray;

import com.vk.api.base.ApiRequest;
import com.vk.dto.newsfeed.Owner;
import com.renrero.next.NewsComment;
import com.renrero.next.utils.L;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class GetVideoComments extends ApiRequest
{
    public GetVideoComments(final int videoId,
            final int ownerUserId,
            boolean need_likes,
            int start_commentId,
            int offset,
            int count)
    {
        super("video.getComments");
        putParam("owner_id", ownerUserId );
        putParam("video_id", videoId );
        // The boolean is sent to the API as 1 or 0.
        putParam("need_likes", need_likes ? 1 : 0 );
        putParam("start_comment_id", start_commentId );
        putParam("offset", offset );
        putParam("count", count );
        putParam("extended", '\001' );
    }

    @Override
    public final Object parseResponse(JSONObject response) throws Exception {
        SparseArray sparseArray = new SparseArray();
        // Logs the whole raw response at debug level before parsing.
        L.logDebug(new Object[] { (new StringBuilder()).append("mmmbbrr VideoGetComments parse=").append(response).toString() });
        JSONObject jsonobject = response.getJSONObject("response");
        JSONArray jsonarray = jsonobject.getJSONArray("items");
        JSONArray profiles = jsonobject.getJSONArray("profiles");
        JSONArray groups = jsonobject.getJSONArray("groups");
        LinkedList linkedlist = new LinkedList();
        SparseArray owners = new SparseArray();
        if(profiles != null)
        {
            for(int i = 0; i < profiles.length(); i++)
            {
                Owner owner = Owner.fromUser(profiles.getJSONObject(i));
                owners.append(owner.getId(), owner);
            }

        }
        if(groups != null)
        {
            for(int j = 0; j < groups.length(); j++)
            {
                Owner owner = Owner.fromGroup(groups.getJSONObject(j));
                // Users and groups share one table; SparseArray.append with a key already present
                // replaces the earlier owner.
                owners.append(owner.getId(), owner);
            }

        }
        for(int k = 0; k < jsonarray.length(); k++)
            linkedlist.add(new NewsComment(jsonarray.getJSONObject(k), owners, sparseArray));

        return linkedlist;
    }
}
