package com.vk.im.engine.internal.api_commands.groups;

import android.support.annotation.NonNull;
import android.util.SparseArray;

import com.vk.im.api.ApiCallContext;
import com.vk.im.api.ApiExtendedRequest;
import com.vk.im.api.ApiRequest;
import com.vk.im.api.exceptions.VKApiException;
import com.vk.im.api.exceptions.VKApiIllegalResponseException;
import com.vk.im.engine.internal.parsers.GroupJsonParser;
import com.vk.im.engine.models.groups.Group;
import com.vk.im.engine.utils.collection.IntCollection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

/**
 * Loads groups by id from the server, keyed by id
 */
public final class GroupsGetByIdApiCmd extends ApiRequest<SparseArray<Group>> {

    private final IntCollection ids;
    private final boolean awaitNetwork;

    public GroupsGetByIdApiCmd(@NonNull IntCollection ids, boolean awaitNetwork) {
        this.ids = ids;
        this.awaitNetwork = awaitNetwork;
    }

    @Override
    @NonNull
    protected SparseArray<Group> execute(@NonNull ApiCallContext context) throws VKApiException, IOException, InterruptedException {
        final SparseArray<Group> result = new SparseArray<>(ids.size());
        if (ids.isEmpty()) return result;
        final ApiExtendedRequest request = new ApiExtendedRequest.Builder()
                .method("groups.getById")
                .param("group_ids", ids.toDescription(","))
                .awaitNetwork(awaitNetwork)
                .version("5.84")
                .build();
        return context.execute(request, response -> {
            try {
                final Object answer = new JSONObject(response).get("response");
                final JSONArray items = answer instanceof JSONArray ? (JSONArray) answer : ((JSONObject) answer).getJSONArray("items");
                for (int i = 0; i < items.length(); i++) {
                    final Group item = GroupJsonParser.parse(items.getJSONObject(i));
                    result.put(item.getId(), item);
                }
                return result;
            } catch (JSONException e) {
                throw new VKApiIllegalResponseException(e);
            }
        });
    }
}
