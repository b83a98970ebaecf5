/*
 * Builds a paged request for saved posts with extended data and turns its reply into a VKList of
 * post entries. Profiles and groups from the reply are first collected into one owner table keyed
 * by id. The anonymous parser then passes that table to NewsEntryParser for each item, so each
 * post can resolve its author. Any parse failure is logged and yields null instead of propagating.
 */
package com.renrero.next.api.fave;

import android.util.SparseArray;

import com.vk.api.base.ApiRequest;
import com.vk.dto.newsfeed.Owner;
import com.vk.dto.newsfeed.entries.NewsEntryParser;
import com.renrero.next.data.JsonParser;
import com.renrero.next.data.VKList;
import com.renrero.next.utils.L;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class FaveGetPosts extends ApiRequest {
    public FaveGetPosts(int offset, int count) {
        super("fave.getPosts");
        putParam("photo_sizes", 1);
        putParam("offset", offset).putParam("count", count);
        putParam("extended", 1);
    }

    @Override
    public final Object parseResponse(JSONObject response) throws Exception {
        try {
            JSONArray profilesJSON = response.getJSONObject("response").optJSONArray("profiles");
            JSONArray groupsJSON = response.getJSONObject("response").optJSONArray("groups");
            final SparseArray<Owner>  owners = new SparseArray<>();
            // optJSONArray returns null when a key is absent, so a reply without profiles or
            // groups still parses, just with fewer known owners.
            if (profilesJSON != null)
                for (int i = 0; i < profilesJSON.length(); i++) {
                    Owner owner = Owner.fromProfileJson(profilesJSON.getJSONObject(i));
                    // SparseArray.append falls back to an ordinary put when ids arrive out of
                    // order, so input order does not matter.
                    owners.append(owner.getId(), owner);
                }
            if (groupsJSON != null)
                for (int i = 0; i < groupsJSON.length(); i++) {
                    Owner owner = Owner.fromGroupJson(groupsJSON.getJSONObject(i));
                    owners.append(owner.getId(), owner);
                }
            return new VKList<>(response.getJSONObject("response"), new JsonParser() {
                @Override
                public Object parse(JSONObject o) throws JSONException {
                    return NewsEntryParser.parseByType("post", o, owners, null);
                }
            });
        } catch (Exception e) {
            L.logWarning("vk", e);
            return null;
        }
    }
}
