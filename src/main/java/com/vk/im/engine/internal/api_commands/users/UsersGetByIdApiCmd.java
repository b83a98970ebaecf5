/*
 * Fetches users through users.get and returns them in a SparseArray keyed by user id. The
 * constructor stores the ids and awaitNetwork. execute sends every id in one comma-separated
 * user_ids parameter together with the field list from ApiCommands.getFields, then parses each
 * user with UserJsonParser.
 */
package com.vk.im.engine.internal.api_commands.users;

import android.support.annotation.NonNull;
import android.util.SparseArray;

import com.vk.im.api.ApiCallContext;
import com.vk.im.api.ApiExtendedRequest;
import com.vk.im.api.ApiRequest;
import com.vk.im.engine.internal.api_commands.ApiCommands;
import com.vk.im.api.exceptions.VKApiException;
import com.vk.im.engine.internal.parsers.JsonItems;
import com.vk.im.engine.internal.parsers.UserJsonParser;
import com.vk.im.engine.models.users.User;
import com.vk.im.engine.utils.collection.IntCollection;


import java.io.IOException;

/**
 * Loads users by id from the server, keyed by id
 */
public final class UsersGetByIdApiCmd extends ApiRequest<SparseArray<User>> {

    private final IntCollection ids;
    private final boolean awaitNetwork;

    public UsersGetByIdApiCmd(@NonNull IntCollection ids, boolean awaitNetwork) {
        this.ids = ids;
        this.awaitNetwork = awaitNetwork;
    }

    @Override
    @NonNull
    protected SparseArray<User> execute(@NonNull ApiCallContext context) throws VKApiException, IOException, InterruptedException {
        // An empty id collection gives an empty map without a network call.
        if (ids.isEmpty()) return new SparseArray<>();
        // fields sets which profile data users.get returns. UserJsonParser can only fill in what
        // this list asks for.
        final ApiExtendedRequest request = new ApiExtendedRequest.Builder()
                .method("users.get")
                .param("user_ids", ids.toDescription(","))
                .param("fields", ApiCommands.getFields())
                .awaitNetwork(awaitNetwork)
                .version("5.84")
                .build();
        // User::getId is the key, so the map is indexed the same way the ids were requested.
        return context.execute(request, response -> JsonItems.parseById(response, UserJsonParser::parse, User::getId));
    }
}
