/*
 * Builds an execute.searchGroups call from a query, paging values and optional group filters, and
 * flattens the reply into one list. The constructor hands query, offset and count to SearchRequest
 * and then adds only the filters that differ from their defaults. parseResponse reads hints,
 * recommendations, search results and a suggestion from the same response object in that order.
 * Each profile item is tagged with its own stats source, and the list total comes from
 * search.count.
 */
package com.vk.api.search;

import com.vk.dto.discover.search.SearchProfileListItem;
import com.vk.dto.discover.search.SearchProfileItem;
import com.vk.dto.discover.search.SearchSuggestionItem;
import com.vk.search.GroupsSearchParams;
import com.vk.stats.StatsHelper;
import com.renrero.next.UserProfile;
import com.renrero.next.data.VKList;
import com.vk.common.list.ListItem;

import java.util.ArrayList;

import kotlin.collections.CollectionsKt;

import org.json.JSONException;
import org.json.JSONObject;

public final class SearchGroupsRequest extends SearchRequest {
    public SearchGroupsRequest(String textQuery, int offset, int count, GroupsSearchParams params) {
        super("execute.searchGroups", textQuery, offset, count);

        if (params != null) {
            putParam("sort", params.getSortType().getValue());
            // The type parameter is left out entirely when the community type equals the default
            // one.
            if (params.getCommunityType() != GroupsSearchParams.getDefaultCommunityType()) {
                putParam("type", params.getCommunityType().getValue());
            }

            // Country and city ids of zero or below count as unset and are not sent.
            if (params.getCountryId() > 0) {
                putParam("country_id", params.getCountryId());
            }
            if (params.getCityId() > 0) {
                putParam("city_id", params.getCityId());
            }

            putParam("safe_search", params.isSafeSearch() ? 1 : 0);
            // future_events is 1 only when the flag is on and the type is EVENT; for any other
            // type it is sent as 0 even with the flag on.
            putParam("future_events", params.isFutureEvents() && params.getCommunityType() == GroupsSearchParams.CommunityType.EVENT ? 1 : 0);
        }

        // hints are requested only for an empty query
        putParam("hints", (textQuery == null || kotlin.text.StringsKt.isBlank(textQuery)) && params != null && params.isDefault() ? 1 : 0);
    }

    @Override
    public final VKList<ListItem> parseResponse(JSONObject json) throws JSONException {
        VKList result = new VKList();

        JSONObject response = json.optJSONObject("response");

        // parsing hints
        ArrayList<UserProfile> hints = parseProfiles(response, "hints", true);
        // All hints are grouped into one list item placed first, while an empty or absent hints
        // list adds nothing.
        if (hints != null && hints.size() > 0) {
            result.add(new SearchProfileListItem(CollectionsKt.toList(hints), StatsHelper.getGroupsHintsSource()));
        }

        // parsing recommendations
        ArrayList<UserProfile> recommendations = parseProfiles(response, "recommendations", true);
        // Unlike hints, each recommended and each found group becomes its own item, so the list
        // grows by one per profile.
        if (recommendations != null) {
            for (UserProfile profile : recommendations) {
                result.add(new SearchProfileItem(profile, StatsHelper.getGroupsRecommendationsSource()));
            }
        }

        // parsing search
        ArrayList<UserProfile> search = parseProfiles(response, "search", true);
        if (search != null) {
            for (UserProfile user : search) {
                result.add(new SearchProfileItem(user, StatsHelper.getGroupsSearchSource()));
            }
        }

        // parsing suggestion
        SearchSuggestionItem suggestion = parseSuggestion(response, "search");
        // The suggestion is read from the same "search" object as the results and is appended
        // after all profile items.
        if (suggestion != null) {
            result.add(suggestion);
        }

        int searchCount = 0;
        // The total stays 0 when response or its search object is absent, but getInt throws
        // JSONException if search exists without count.
        if (response != null) {
            JSONObject searchObject = response.optJSONObject("search");
            if (searchObject != null) {
                searchCount = searchObject.getInt("count");
            }
        }
        result.setTotal(searchCount);
        return result;
    }
}
