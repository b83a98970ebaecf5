/*
 * Requests account.getStoryGroups with a fixed list of group fields and turns each object in
 * response.items into a Group. It returns them as a list in the same order. Parsing takes two
 * passes: every index of the array is first read into a list of JSON objects, and each of those is
 * then wrapped in a Group.
 */
package com.vk.api.account;

import com.vk.api.base.ApiRequest;
import com.renrero.next.api.models.Group;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.collections.IntIterator;
import kotlin.ranges.RangesKt;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class StoryGroupsGetRequest extends ApiRequest {
    public StoryGroupsGetRequest() {
        super("account.getStoryGroups");
        putParam("fields", "start_date,members_count,verified,screen_name,activity,trending,can_upload_story,trending");
    }

    @Override
    public final Object parseResponse(JSONObject jSONObject) throws JSONException {
        List arrayList = new ArrayList();
        // getJSONObject and getJSONArray throw JSONException when response or items is missing, so
        // a missing array never reaches the null check, and an empty one gives an empty list.
        JSONArray jSONArray = jSONObject.getJSONObject("response").getJSONArray("items");
        if (jSONArray != null) {
            // Covers indices 0 up to length minus one, so three items give 0, 1 and 2.
            Iterable<Integer> range = (Iterable) RangesKt.until(0, jSONArray.length());
            Collection arrayList2 = new ArrayList(CollectionsKt.collectionSizeOrDefault(range, 10));
            Iterator<Integer> iterator = range.iterator();
            while (iterator.hasNext()) {
                arrayList2.add(jSONArray.getJSONObject(((IntIterator) iterator).nextInt()));
            }
            for (Object item : (List) arrayList2) {
                arrayList.add(new Group((JSONObject) item));
            }
        }
        return arrayList;
    }
}
