/*
 * Fetches the invite link of a chat through messages.getInviteLink and returns it as a string. The
 * dialog id, the reset choice and awaitNetwork are fixed at construction. execute reads the link
 * from the response's response.link path.
 */
package com.vk.im.engine.internal.api_commands.messages;

import android.support.annotation.NonNull;

import com.vk.im.api.ApiCallContext;
import com.vk.im.api.ApiExtendedRequest;
import com.vk.im.api.ApiRequest;
import com.vk.im.api.exceptions.VKApiException;
import com.vk.im.api.exceptions.VKApiIllegalResponseException;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

/**
 * The link that invites to a chat; a reset one makes the old link stop working
 */
public final class MessagesGetInviteLinkCmd extends ApiRequest<String> {

    private final int dialogId;
    private final boolean reset;
    private final boolean awaitNetwork;

    public MessagesGetInviteLinkCmd(int dialogId, boolean reset, boolean awaitNetwork) {
        this.dialogId = dialogId;
        this.reset = reset;
        this.awaitNetwork = awaitNetwork;
    }

    @Override
    @NonNull
    protected String execute(@NonNull ApiCallContext context) throws VKApiException, IOException, InterruptedException {
        // reset goes out as "1" or "0". For example, reset true sends reset=1, which asks for a
        // new link instead of the current one.
        final ApiExtendedRequest request = new ApiExtendedRequest.Builder()
                .method("messages.getInviteLink")
                .param("peer_id", dialogId)
                .param("reset", reset ? "1" : "0")
                .awaitNetwork(awaitNetwork)
                .version("5.84")
                .build();
        return context.execute(request, response -> {
            try {
                // The link is read from the nested response object. A missing object or key, or a
                // body that is not JSON, raises JSONException.
                return new JSONObject(response).getJSONObject("response").getString("link");
            } catch (JSONException e) {
                // A malformed body becomes VKApiIllegalResponseException, so callers receive the
                // same exception type as for other bad API answers.
                throw new VKApiIllegalResponseException(e);
            }
        });
    }
}
