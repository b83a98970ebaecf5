/*
 * Marks the messages of a dialog as read through messages.markAsRead and returns true when the
 * call completes. The dialog id and the message id to read up to are set in the constructor.
 * execute sends them as peer_id and start_message_id.
 */
package com.vk.im.engine.internal.api_commands.messages;

import android.support.annotation.NonNull;

import com.vk.im.api.ApiCallContext;
import com.vk.im.api.ApiExtendedRequest;
import com.vk.im.api.ApiRequest;
import com.vk.im.api.exceptions.VKApiException;

import java.io.IOException;

/**
 * Marks the messages of a dialog read on the server, up to the one given
 */
public final class MessagesMarkAsRead extends ApiRequest<Boolean> {

    private final int dialogId;
    private final int tillMsgVkId;
    private final boolean awaitNetwork;

    public MessagesMarkAsRead(int dialogId, int tillMsgVkId, boolean awaitNetwork) {
        this.dialogId = dialogId;
        this.tillMsgVkId = tillMsgVkId;
        this.awaitNetwork = awaitNetwork;
    }

    @Override
    @NonNull
    protected Boolean execute(@NonNull ApiCallContext context) throws VKApiException, IOException, InterruptedException {
        // tillMsgVkId is a server message id, the vkId, because it is sent as start_message_id. A
        // local id would name the wrong message.
        final ApiExtendedRequest request = new ApiExtendedRequest.Builder()
                .method("messages.markAsRead")
                .param("peer_id", String.valueOf(dialogId))
                .param("start_message_id", String.valueOf(tillMsgVkId))
                .awaitNetwork(awaitNetwork)
                .version("5.84")
                .build();
        // The response body is not parsed, so the result is true whenever the call returns.
        return context.execute(request, response -> true);
    }
}
