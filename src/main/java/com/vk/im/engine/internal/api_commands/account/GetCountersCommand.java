/*
 * Requests account counters through the account.getCounters API method and turns the JSON reply
 * into an AccountCounters object. execute builds the request and hands it to the ApiCallContext
 * together with a CountersParser, which reads each counter from the "response" object. The only
 * state is the addFilters flag, fixed at construction and passed as the request's awaitNetwork
 * setting.
 */
package com.vk.im.engine.internal.api_commands.account;

import android.support.annotation.NonNull;

import com.vk.core.extensions.JsonExtensionsKt;
import com.vk.im.api.ApiCallContext;
import com.vk.im.api.ApiExtendedRequest;
import com.vk.im.api.ApiRequest;
import com.vk.im.api.ApiResponseParser;
import com.vk.im.api.exceptions.VKApiException;
import com.vk.im.api.exceptions.VKApiIllegalResponseException;
import com.vk.im.engine.models.AccountCounters;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public final class GetCountersCommand extends ApiRequest<AccountCounters> {

    /**
     * Forwarded unchanged to awaitNetwork in execute; false when the no-argument constructor is
     * used.
     */
    private final boolean addFilters;

    public GetCountersCommand() {
        this(false);
    }

    public GetCountersCommand(boolean addFilters) {
        this.addFilters = addFilters;
    }

    @Override
    @NonNull
    public AccountCounters execute(@NonNull ApiCallContext context) throws VKApiException, IOException, InterruptedException {

        final ApiExtendedRequest request = new ApiExtendedRequest.Builder()
                .method("account.getCounters")
                .awaitNetwork(addFilters)
                .version("5.84")
                .build();

        // The context sends the request and feeds the raw reply to the parser; VKApiException,
        // IOException or InterruptedException from that call propagate to the caller.
        return context.execute(request, new CountersParser());
    }

    /**
     * Holds no state, so a fresh instance per call is enough; parseResponse only delegates to the
     * static parse.
     */
    private final static class CountersParser implements ApiResponseParser<AccountCounters> {

        @Override
        @NonNull
        public AccountCounters parseResponse(@NonNull String response) throws VKApiException {
            return parse(response);
        }

        @NonNull
        private static AccountCounters parse(@NonNull String response) throws VKApiException {
            try {
                // Counters are read from the "response" object, and 0 is passed as the default for
                // each one.
                JSONObject jResponse = new JSONObject(response).getJSONObject("response");
                AccountCounters accountCounters = new AccountCounters();
                // For a reply {"response":{"messages":3}}, messages becomes 3 and the ten other
                // counters take the default passed here.
                accountCounters.friends = JsonExtensionsKt.optInt(jResponse, "friends", 0);
                accountCounters.messages = JsonExtensionsKt.optInt(jResponse, "messages", 0);
                accountCounters.photos = JsonExtensionsKt.optInt(jResponse, "photos", 0);
                accountCounters.videos = JsonExtensionsKt.optInt(jResponse, "videos", 0);
                accountCounters.notes = JsonExtensionsKt.optInt(jResponse, "notes", 0);
                accountCounters.gifts = JsonExtensionsKt.optInt(jResponse, "gifts", 0);
                accountCounters.events = JsonExtensionsKt.optInt(jResponse, "events", 0);
                accountCounters.groups = JsonExtensionsKt.optInt(jResponse, "groups", 0);
                accountCounters.notifications = JsonExtensionsKt.optInt(jResponse, "notifications", 0);
                accountCounters.sdk = JsonExtensionsKt.optInt(jResponse, "sdk", 0);
                accountCounters.appRequests = JsonExtensionsKt.optInt(jResponse, "app_requests", 0);
                return accountCounters;

            } catch (JSONException ex) {
                // Text that is not JSON, or a missing or non-object "response", raises
                // JSONException, rethrown as VKApiIllegalResponseException so callers see one API
                // error type.
                throw new VKApiIllegalResponseException(ex);
            }
        }
    }
}
