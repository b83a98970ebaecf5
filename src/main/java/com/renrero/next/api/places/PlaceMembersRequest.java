/*
 * Builds a places.getMembers call for one page of a place's people. It then turns the answer into
 * that page's profiles plus the offset of the next page, which the caller passes into a new
 * request to go on.
 */
package com.renrero.next.api.places;

import com.renrero.next.UserProfile;
import com.vk.api.base.ApiRequest;
import com.renrero.next.data.VKList;

import org.json.JSONObject;

/**
 * places.getMembers: the people of a place, a page at a time; the answer names the offset its next page starts at.
 */
public final class PlaceMembersRequest extends ApiRequest<PlaceMembersRequest.PlaceMembersResult> {
    public PlaceMembersRequest(int placeId, int offset, int count) {
        super("places.getMembers");
        putParam("place_id", placeId);
        putParam("offset", offset);
        putParam("count", count);
        // Asks for two photo sizes with each person in the page.
        putParam("fields", "photo_50,photo_100");
    }

    @Override
    public PlaceMembersResult parseResponse(JSONObject json) throws Exception {
        JSONObject response = json.getJSONObject("response");
        PlaceMembersResult result = new PlaceMembersResult();
        result.items = new VKList<>(response, UserProfile.PARSER);
        // optInt gives 0 when next_offset is absent, so a missing key reads as offset 0 rather
        // than failing the parse.
        result.nextOffset = response.optInt("next_offset");
        return result;
    }

    public static final class PlaceMembersResult {
        public VKList<UserProfile> items;
        public int nextOffset;
    }
}
