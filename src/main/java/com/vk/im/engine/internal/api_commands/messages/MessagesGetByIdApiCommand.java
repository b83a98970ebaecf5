/*
 * Fetches messages through messages.getById for a set of server ids and returns them in a
 * SparseArray. The constructor stores the ids and the awaitNetwork flag. execute sends them all in
 * one comma-separated message_ids parameter and passes the response to JsonItems.parseById with
 * MsgJsonParser.
 */
package com.vk.im.engine.internal.api_commands.messages;

import android.support.annotation.NonNull;
import android.util.SparseArray;

import com.vk.im.api.ApiCallContext;
import com.vk.im.api.ApiExtendedRequest;
import com.vk.im.api.ApiRequest;
import com.vk.im.api.exceptions.VKApiException;
import com.vk.im.engine.internal.parsers.JsonItems;
import com.vk.im.engine.internal.parsers.MsgJsonParser;
import com.vk.im.engine.models.messages.Msg;
import com.vk.im.engine.utils.collection.IntCollection;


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
        // With no ids the result is an empty map and the server is never called.
        if (ids.isEmpty()) return new SparseArray<>();
        final ApiExtendedRequest request = new ApiExtendedRequest.Builder()
                .method("messages.getById")
                .param("message_ids", ids.toDescription(","))
                .awaitNetwork(awaitNetwork)
                .version("5.84")
                .build();
        // Each parsed message is keyed by Msg::getVkId, its server id, which is the same kind of
        // id that was requested. A message the server does not return has no entry.
        return context.execute(request, response -> JsonItems.parseById(response, MsgJsonParser::parse, Msg::getVkId));
    }
}
