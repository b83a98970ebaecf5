/*
 * Builds a plain users.search call with a fixed field list and optional people filters, and wraps
 * each returned user as a SearchRestoreUserItem. The filters follow SearchPeopleRequest, but the
 * values sent for sex and status differ. parseResponse reads profiles and the count from the
 * top-level response object.
 */
package com.vk.api.search;

import com.vk.dto.discover.search.SearchRestoreUserItem;
import com.vk.search.PeopleSearchParams;
import com.renrero.next.UserProfile;
import com.renrero.next.data.VKList;
import com.vk.common.list.ListItem;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public final class UsersSearchRequest extends SearchRequest {
    private final String query;

    public UsersSearchRequest(String textQuery, int offset, int count, PeopleSearchParams params) {
        super("users.search", textQuery, count, offset);
        query = textQuery;

        putParam("fields", "name,screen_name,photo_50,photo_100,photo_200,verified,online,online,trending,city");

        if (params != null) {
            if (params.getCountryId() > 0) {
                putParam("country_id", params.getCountryId());
            }

            if (params.getCityId() > 0) {
                putParam("city_id", params.getCityId());
            }

            // Sex is always sent when params exist, as the raw gender value rather than a male or
            // female string.
            putParam("sex", params.getGender());

            if (params.getAgeFrom() > 0) {
                putParam("age_from", params.getAgeFrom());
            }
            if (params.getAgeTo() > 0) {
                putParam("age_to", params.getAgeTo());
            }

            if (params.getRelation() != PeopleSearchParams.getRelationNone()) {
                // Status is sent as the relation's id rather than its apiValue.
                putParam("status", params.getRelation().id);
            }
        }
    }

    @Override
    public final VKList<ListItem> parseResponse(JSONObject json) throws JSONException {
        VKList<ListItem> result = new VKList<>();

        // parsing user
        ArrayList<UserProfile> users = parseProfiles(json, "response", false);
        if (users != null) {
            for (UserProfile user : users) {
                result.add(new SearchRestoreUserItem(user));
            }
        }

        // The total defaults to 0 when count is absent from the response object.
        result.setTotal(json.optJSONObject("response").optInt("count", 0));
        return result;
    }
}
