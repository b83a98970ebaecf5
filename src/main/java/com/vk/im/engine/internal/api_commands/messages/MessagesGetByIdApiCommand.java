package com.vk.im.engine.internal.api_commands.messages;

import android.support.annotation.NonNull;
import android.util.SparseArray;

import com.vk.im.api.ApiCallContext;
import com.vk.im.api.ApiExtendedRequest;
import com.vk.im.api.ApiRequest;
import com.vk.im.api.exceptions.VKApiException;
import com.vk.im.api.exceptions.VKApiIllegalResponseException;
import com.vk.im.engine.internal.parsers.MsgJsonParser;
import com.vk.im.engine.models.messages.Msg;
import com.vk.im.engine.utils.collection.IntCollection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

/**
 * Loads messages by their server ids, keyed by vkId
 */
public final class MessagesGetByIdApiCommand extends ApiRequest<SparseArray<Msg>> {

    private final IntCollection ids;
    private final boolean awaitNetwork;

    public MessagesGetByIdApiCommand(@NonNull IntCollection ids, boolean awaitNetwork) {
        this.ids = ids;
        this.awaitNetwork = awaitNetwork;
    }

    @Override
    @NonNull
    protected SparseArray<Msg> execute(@NonNull ApiCallContext context) throws VKApiException, IOException, InterruptedException {
        final SparseArray<Msg> result = new SparseArray<>(ids.size());
        if (ids.isEmpty()) return result;
        final ApiExtendedRequest request = new ApiExtendedRequest.Builder()
                .method("messages.getById")
                .param("message_ids", ids.toDescription(","))
                .awaitNetwork(awaitNetwork)
                .version("5.84")
                .build();
        return context.execute(request, response -> {
            try {
                final Object answer = new JSONObject(response).get("response");
                final JSONArray items = answer instanceof JSONArray ? (JSONArray) answer : ((JSONObject) answer).getJSONArray("items");
                for (int i = 0; i < items.length(); i++) {
                    final Msg item = MsgJsonParser.parse(items.getJSONObject(i));
                    result.put(item.getVkId(), item);
                }
                return result;
            } catch (JSONException e) {
                throw new VKApiIllegalResponseException(e);
            }
        });
    }
}
