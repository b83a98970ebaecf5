/*
 * Fetches conversations for a set of peer ids with messages.getConversationsById and parses each
 * into a Dialog keyed by its peer id. The static parse turns one conversation object into a Dialog
 * with its weight, read and unread counters, chat settings, pinned message, push settings and
 * action bar; DialogsGetApiCmd uses it too. Missing optional fields fall back to org.json
 * defaults, so absent numbers read as zero and absent text as an empty string.
 */
package com.vk.im.engine.internal.api_commands.dialogs;

import android.support.annotation.NonNull;
import android.util.SparseArray;

import com.vk.im.api.ApiCallContext;
import com.vk.im.api.ApiExtendedRequest;
import com.vk.im.api.ApiRequest;
import com.vk.im.api.exceptions.VKApiException;
import com.vk.im.api.exceptions.VKApiIllegalResponseException;
import com.vk.im.engine.internal.parsers.MsgJsonParser;
import com.vk.im.engine.models.Member;
import com.vk.im.engine.models.Weight;
import com.vk.im.engine.models.dialogs.ChatSettings;
import com.vk.im.engine.models.dialogs.ConversationBar;
import com.vk.im.engine.models.dialogs.Dialog;
import com.vk.im.engine.models.messages.PinnedMsg;
import com.vk.im.engine.utils.collection.IntCollection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Loads dialogs by peer id from the server, keyed by id; a dialog weighs as its last message
 */
public final class DialogsGetByIdApiCmd extends ApiRequest<SparseArray<Dialog>> {

    private final IntCollection ids;
    private final boolean awaitNetwork;

    public DialogsGetByIdApiCmd(@NonNull IntCollection ids, boolean awaitNetwork) {
        this.ids = ids;
        this.awaitNetwork = awaitNetwork;
    }

    @Override
    @NonNull
    protected SparseArray<Dialog> execute(@NonNull ApiCallContext context) throws VKApiException, IOException, InterruptedException {
        final ApiExtendedRequest request = new ApiExtendedRequest.Builder()
                .method("messages.getConversationsById")
                .param("peer_ids", ids.toDescription(","))
                .awaitNetwork(awaitNetwork)
                .version("5.84")
                .build();
        return context.execute(request, response -> {
            try {
                final JSONArray items = new JSONObject(response).getJSONObject("response").getJSONArray("items");
                final SparseArray<Dialog> result = new SparseArray<>(items.length());
                for (int i = 0; i < items.length(); i++) {
                    final Dialog dialog = parse(items.getJSONObject(i));
                    // A peer id repeated in the response keeps only its last dialog; peers the
                    // server did not return are absent.
                    result.put(dialog.getId(), dialog);
                }
                return result;
            } catch (JSONException e) {
                throw new VKApiIllegalResponseException(e);
            }
        });
    }

    /**
     * A dialog of the server's conversation object
     */
    static Dialog parse(JSONObject item) throws JSONException {
        // Only the peer id is required; a conversation without peer.id throws JSONException, which
        // execute turns into VKApiIllegalResponseException.
        final Dialog dialog = new Dialog(item.getJSONObject("peer").getInt("id"));
        // The weight is the last message id, so a dialog with no last message weighs zero.
        dialog.setWeight(new Weight(item.optLong("last_message_id")));
        dialog.setReadTillInMsgVkId(item.optInt("in_read"));
        dialog.setCountUnread(item.optInt("unread_count"));
        final JSONObject chat = item.optJSONObject("chat_settings");
        if (chat != null) {
            final List<Member> preview = new ArrayList<>();
            final JSONArray active = chat.optJSONArray("active_ids");
            // The loop also guards a missing active_ids array, leaving the preview empty.
            for (int j = 0; active != null && j < active.length(); j++) {
                preview.add(MsgJsonParser.member(active.getInt(j)));
            }
            // The dialog is marked left only when state is exactly "left"; changing info is
            // allowed only when acl exists and sets can_change_info.
            dialog.setChatSettings(new ChatSettings(chat.optString("title"), chat.optBoolean("is_channel"),
                    chat.optInt("members_count"), preview, "left".equals(chat.optString("state")),
                    chat.optJSONObject("acl") != null && chat.optJSONObject("acl").optBoolean("can_change_info")));
            final JSONObject pinned = chat.optJSONObject("pinned_message");
            if (pinned != null) {
                final PinnedMsg pinnedMsg = new PinnedMsg(pinned.optInt("id"));
                pinnedMsg.setText(pinned.optString("text"));
                dialog.setPinnedMsg(pinnedMsg);
            }
        }
        final JSONObject push = item.optJSONObject("push_settings");
        if (push != null) {
            // disabled_forever is stored as -1; otherwise disabled_until is multiplied by 1000, so
            // 1600 becomes 1600000 and an absent value stays 0.
            dialog.setNotificationsDisabledUntil(push.optBoolean("disabled_forever") ? -1L : push.optLong("disabled_until") * 1000L);
            // Sound is on unless no_sound is true, so a settings object without that field keeps
            // sound.
            dialog.notificationsIsUseSound = !push.optBoolean("no_sound");
        }
        final JSONObject bar = item.optJSONObject("bar");
        if (bar != null) {
            final List<ConversationBar.Button> buttons = new ArrayList<>();
            final JSONArray list = bar.optJSONArray("buttons");
            for (int j = 0; list != null && j < list.length(); j++) {
                final JSONObject button = list.getJSONObject(j);
                // Only the layout "primary" gives PRIMARY; any other or missing layout is
                // SECONDARY.
                buttons.add(new ConversationBar.Button(button.optString("text"), "primary".equals(button.optString("layout"))
                        ? ConversationBar.ButtonLayout.PRIMARY : ConversationBar.ButtonLayout.SECONDARY, button.optString("id")));
            }
            // The bar is set even without a buttons array, then carrying an empty list.
            dialog.setConversationBar(new ConversationBar(bar.optString("text"), buttons));
        }
        return dialog;
    }
}
