/*
 * Builds an execute.searchPeople call from a query, paging values and optional people filters, and
 * flattens the reply into one list. The constructor sends a filter only when it is set, and asks
 * for hints only for a blank query with default params. parseResponse adds hints as one grouped
 * item, then recommendations, or the catalog when there are none, then search results and finally
 * a suggestion. The total comes from search.count and is 0 when that object is missing.
 */
package com.vk.api.search;

import com.vk.dto.discover.search.SearchProfileListItem;
import com.vk.dto.discover.search.SearchProfileItem;
import com.vk.dto.discover.search.SearchSuggestionItem;
import com.vk.search.PeopleSearchParams;
import com.vk.stats.StatsHelper;
import com.renrero.next.UserProfile;
import com.renrero.next.data.VKList;
import com.vk.common.list.ListItem;

import java.util.ArrayList;

import kotlin.collections.CollectionsKt;

import org.json.JSONException;
import org.json.JSONObject;

public final class SearchPeopleRequest extends SearchRequest {
    public SearchPeopleRequest(String textQuery, int offset, int count, PeopleSearchParams params) {
        super("execute.searchPeople", textQuery, offset, count);

        if (params != null) {
            // Ids and ages of zero or below are treated as unset and are not sent.
            if (params.getCountryId() > 0) {
                putParam("country_id", params.getCountryId());
            }

            if (params.getCityId() > 0) {
                putParam("city_id", params.getCityId());
            }

            // Only the male and female gender constants map to a sex string; any other gender
            // value sends no sex parameter.
            if (params.getGender() == PeopleSearchParams.getGenderMale()) {
                putParam("sex", "male");
            } else if (params.getGender() == PeopleSearchParams.getGenderFemale()) {
                putParam("sex", "female");
            }

            if (params.getAgeFrom() > 0) {
                putParam("age_from", params.getAgeFrom());
            }
            if (params.getAgeTo() > 0) {
                putParam("age_to", params.getAgeTo());
            }

            // Status uses the relation's apiValue here, whereas UsersSearchRequest sends the
            // relation's id.
            if (params.getRelation() != PeopleSearchParams.getRelationNone()) {
                putParam("status", params.getRelation().apiValue);
            }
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
        // A non-empty hints list becomes a single grouped item at the head of the result.
        if (hints != null && hints.size() > 0) {
            result.add(new SearchProfileListItem(CollectionsKt.toList(hints), StatsHelper.getPeopleHintsSource()));
        }

        // parsing recommendations

        ArrayList<UserProfile> recommendations = parseProfiles(response, "recommendations", false);
        if (recommendations != null) {
            for (UserProfile recommendation : recommendations) {
                result.add(new SearchProfileItem(recommendation, StatsHelper.getPeopleRecommendationsSource()));
            }
        }

        // The catalog is read only when recommendations are absent or empty. Its profiles carry
        // the recommendations stats source, so the two cannot be told apart by source.
        if (recommendations == null || recommendations.size() == 0) {
            // parsing catalog
            ArrayList<UserProfile> catalog = parseProfiles(response, "catalog", true);
            if (catalog != null) {
                for (UserProfile recommendation : catalog) {
                    result.add(new SearchProfileItem(recommendation, StatsHelper.getPeopleRecommendationsSource()));
                }
            }
        }

        // parsing search
        ArrayList<UserProfile> search = parseProfiles(response, "search", true);
        if (search != null) {
            for (UserProfile user : search) {
                result.add(new SearchProfileItem(user, StatsHelper.getPeopleSearchSource()));
            }
        }

        // parsing suggestion
        SearchSuggestionItem suggestion = parseSuggestion(response, "search");
        // The suggestion comes from the "search" object and is placed after every profile item.
        if (suggestion != null) {
            result.add(suggestion);
        }

        int searchCount = 0;
        if (response != null) {
            JSONObject searchObject = response.optJSONObject("search");
            // getInt throws JSONException when search is present but has no count.
            if (searchObject != null) {
                searchCount = searchObject.getInt("count");
            }
        }
        result.setTotal(searchCount);
        return result;
    }
}
