/*
 * Asks the server, through messages.allowMessagesFromGroup, to let one group send messages, and
 * returns true once the call completes. Instances come only from the nested Builder. Its groupId
 * and awaitNetwork values are copied into final fields when build runs. execute then sends a
 * single request that carries those two values.
 */
package com.vk.im.engine.internal.api_commands.messages;

import android.support.annotation.NonNull;

import com.vk.im.api.ApiCallContext;
import com.vk.im.api.ApiExtendedRequest;
import com.vk.im.api.ApiRequest;
import com.vk.im.api.exceptions.VKApiException;

import java.io.IOException;

/**
 * Lets a group write to the account
 */
public final class AllowMessagesFromCommand extends ApiRequest<Boolean> {

    private final int groupId;
    private final boolean awaitNetwork;

    private AllowMessagesFromCommand(Builder b) {
        this.groupId = b.groupId;
        this.awaitNetwork = b.awaitNetwork;
    }

    @Override
    @NonNull
    public Boolean execute(@NonNull ApiCallContext context) throws VKApiException, IOException, InterruptedException {
        final ApiExtendedRequest request = new ApiExtendedRequest.Builder()
                .method("messages.allowMessagesFromGroup")
                .param("group_id", String.valueOf(groupId))
                .awaitNetwork(awaitNetwork)
                .version("5.84")
                .build();
        // The parser never reads the body, so any response that reaches it yields true and the
        // result is never false.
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
         * Nothing checks the values. A groupId that was never set is sent as 0.
         */
        public AllowMessagesFromCommand build() {
            return new AllowMessagesFromCommand(this);
        }
    }
}
