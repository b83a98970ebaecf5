/*
 * Asks the server, through messages.denyMessagesFromGroup, to stop one group from sending
 * messages, and returns true once the call completes. Only the nested Builder creates instances,
 * and its private constructor copies the builder's groupId and awaitNetwork. Each execute call
 * sends one request built from those copies.
 */
package com.vk.im.engine.internal.api_commands.messages;

import android.support.annotation.NonNull;

import com.vk.im.api.ApiCallContext;
import com.vk.im.api.ApiExtendedRequest;
import com.vk.im.api.ApiRequest;
import com.vk.im.api.exceptions.VKApiException;

import java.io.IOException;

/**
 * Stops a group writing to the account
 */
public final class DenyMessagesFromCommand extends ApiRequest<Boolean> {

    private final int groupId;
    private final boolean awaitNetwork;

    private DenyMessagesFromCommand(Builder b) {
        this.groupId = b.groupId;
        this.awaitNetwork = b.awaitNetwork;
    }

    @Override
    @NonNull
    public Boolean execute(@NonNull ApiCallContext context) throws VKApiException, IOException, InterruptedException {
        final ApiExtendedRequest request = new ApiExtendedRequest.Builder()
                .method("messages.denyMessagesFromGroup")
                .param("group_id", String.valueOf(groupId))
                .awaitNetwork(awaitNetwork)
                .version("5.84")
                .build();
        // The body is ignored: every response handed to the parser becomes true, so callers never
        // see false from this command.
        return context.execute(request, response -> true);
    }

    public static final class Builder {
        private int groupId;
        private boolean awaitNetwork;

        public Builder groupId(int groupId) {
            this.groupId = groupId;
            return this;
        }

        public Builder awaitNetwork(boolean awaitNetwork) {
            this.awaitNetwork = awaitNetwork;
            return this;
        }

        /**
         * build performs no validation. An unset groupId goes out as 0, and an unset awaitNetwork
         * as false.
         */
        public DenyMessagesFromCommand build() {
            return new DenyMessagesFromCommand(this);
        }
    }
}
