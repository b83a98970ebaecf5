/*
 * Fetches groups through the groups.getById API method and returns them in a SparseArray keyed by
 * each group's id. The constructor only stores the ids and the awaitNetwork flag. execute sends
 * all ids in one request, joined with commas, and passes the response to JsonItems.parseById,
 * which reads each item with GroupJsonParser.
 */
package com.vk.im.engine.internal.api_commands.groups;

import android.support.annotation.NonNull;
import android.util.SparseArray;

import com.vk.im.api.ApiCallContext;
import com.vk.im.api.ApiExtendedRequest;
import com.vk.im.api.ApiRequest;
import com.vk.im.api.exceptions.VKApiException;
import com.vk.im.engine.internal.parsers.JsonItems;
import com.vk.im.engine.internal.parsers.GroupJsonParser;
import com.vk.im.engine.models.groups.Group;
import com.vk.im.engine.utils.collection.IntCollection;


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
        // An empty id collection returns an empty map at once, so no request is ever built with an
        // empty group_ids value.
        if (ids.isEmpty()) return new SparseArray<>();
        final ApiExtendedRequest request = new ApiExtendedRequest.Builder()
                .method("groups.getById")
                .param("group_ids", ids.toDescription(","))
                .awaitNetwork(awaitNetwork)
                .version("5.84")
                .build();
        // Group::getId supplies the key for each parsed group, so a map lookup by a requested id
        // finds that group's entry.
        return context.execute(request, response -> JsonItems.parseById(response, GroupJsonParser::parse, Group::getId));
    }
}
