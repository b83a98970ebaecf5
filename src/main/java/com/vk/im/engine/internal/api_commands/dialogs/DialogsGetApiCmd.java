/*
 * Requests one page of conversations through messages.getConversations and turns it into a
 * DialogsHistory. The history holds the parsed dialogs in response order, each one's last message
 * by dialog id, and flags for more history before and after. Dialog parsing is shared with
 * DialogsGetByIdApiCmd.parse.
 */
package com.vk.im.engine.internal.api_commands.dialogs;

import android.support.annotation.NonNull;

import com.vk.im.api.ApiCallContext;
import com.vk.im.api.ApiExtendedRequest;
import com.vk.im.api.ApiRequest;
import com.vk.im.api.exceptions.VKApiException;
import com.vk.im.api.exceptions.VKApiIllegalResponseException;
import com.vk.im.engine.internal.parsers.MsgJsonParser;
import com.vk.im.engine.models.Weight;
import com.vk.im.engine.models.dialogs.Dialog;
import com.vk.im.engine.models.dialogs.DialogsFilter;
import com.vk.im.engine.models.dialogs.DialogsHistory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

/**
 * Loads a page of the dialog list from the server, latest first: up to count dialogs whose last message is older
 * than since, with their last messages (not yet stored)
 */
public final class DialogsGetApiCmd extends ApiRequest<DialogsHistory> {

    private final Weight since;
    private final DialogsFilter filter;
    private final int count;
    private final boolean awaitNetwork;

    public DialogsGetApiCmd(@NonNull Weight since, @NonNull DialogsFilter filter, int count, boolean awaitNetwork) {
        this.since = since;
        this.filter = filter;
        this.count = count;
        this.awaitNetwork = awaitNetwork;
    }

    @Override
    @NonNull
    protected DialogsHistory execute(@NonNull ApiCallContext context) throws VKApiException, IOException, InterruptedException {
        final ApiExtendedRequest.Builder request = new ApiExtendedRequest.Builder();
        request.method("messages.getConversations")
                .param("count", String.valueOf(count))
                .param("filter", filter == DialogsFilter.UNREAD ? "unread" : "all")
                .awaitNetwork(awaitNetwork)
                .version("5.84");
        // A weight that is not the maximum becomes start_message_id one below it, so since 500
        // sends 499; the maximum sends no start and gets the newest page.
        if (!since.isMaximum()) {
            request.param("start_message_id", String.valueOf(since.getValue() - 1));
        }
        return context.execute(request.build(), response -> {
            try {
                final JSONArray items = new JSONObject(response).getJSONObject("response").getJSONArray("items");
                final DialogsHistory history = new DialogsHistory();
                for (int i = 0; i < items.length(); i++) {
                    final JSONObject item = items.getJSONObject(i);
                    final Dialog dialog = DialogsGetByIdApiCmd.parse(item.getJSONObject("conversation"));
                    history.list.add(dialog);
                    // last_message may be absent; such a dialog gets no entry in latestMsg.
                    final JSONObject last = item.optJSONObject("last_message");
                    if (last != null) history.latestMsg.put(dialog.getId(), MsgJsonParser.parse(last));
                }
                // A full page, for example 20 items for count 20, is taken to mean older dialogs
                // remain; a shorter page ends the history.
                history.hasHistoryBefore = items.length() >= count;
                // Only a page that started below the maximum can have newer dialogs after it.
                history.hasHistoryAfter = !since.isMaximum();
                return history;
            } catch (JSONException e) {
                throw new VKApiIllegalResponseException(e);
            }
        });
    }
}
