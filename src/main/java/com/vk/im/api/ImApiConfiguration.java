/*
 * Collects the API client's settings through a Builder and freezes them into package-visible final
 * fields. Context, device id, request timeout and logger go into a nested ApiConfig.Builder, while
 * the token, thread count, secure flag, listener, long poll callbacks and poll timeout are kept on
 * the Builder itself. Constructing the configuration builds the ApiConfig and picks a single token
 * from the two the Builder may hold.
 */
package com.vk.im.api;

import android.content.Context;

import com.vk.im.api.log.ImApiLogger;

import java.util.concurrent.TimeUnit;

/**
 * The API client's settings in the form the app's API layer (com.vk.api.base.ApiConfig) gives
 * them at start: ApiCallContext takes its ApiConfig from them, and the token that its calls carry
 * (the user's token, else the access token).
 */
public final class ImApiConfiguration {

    /**
     * Told of the client's changes; the app's API layer overrides none.
     */
    public interface Listener {
    }

    /**
     * Built from the Builder's ApiConfig.Builder when the configuration is made, so only the
     * context, device id, request timeout and logger reach it.
     */
    final ApiConfig config;
    final String token;
    final int threadCount;
    final boolean secure;
    final Listener listener;
    final LongPollCallbacks longPollCallbacks;
    final long pollTimeoutMs;

    private ImApiConfiguration(Builder b) {
        config = b.config.build();
        // The user token wins whenever it is set. For example,
        // withAccessToken("a").withUserToken("u") gives "u", and with neither set the token is
        // null.
        token = b.userToken != null ? b.userToken : b.accessToken;
        threadCount = b.threadCount;
        secure = b.secure;
        listener = b.listener;
        longPollCallbacks = b.longPollCallbacks;
        pollTimeoutMs = b.pollTimeoutMs;
    }

    /**
     * Settings that are never set keep Java defaults: 0 threads, not secure, null listener and
     * callbacks, and a poll timeout of 0. build() may be called more than once, and each call
     * builds the ApiConfig again from the same nested builder.
     */
    public static final class Builder {
        private final ApiConfig.Builder config = new ApiConfig.Builder();
        private String accessToken;
        private String userToken;
        private int threadCount;
        private boolean secure;
        private Listener listener;
        private LongPollCallbacks longPollCallbacks;
        private long pollTimeoutMs;

        public Builder withContext(Context context) {
            config.setContext(context);
            return this;
        }

        public Builder withThreadCount(int threadCount) {
            this.threadCount = threadCount;
            return this;
        }

        public Builder withAccessToken(String accessToken) {
            this.accessToken = accessToken;
            return this;
        }

        public Builder withDeviceId(String deviceId) {
            config.setDeviceId(deviceId);
            return this;
        }

        public Builder withUserToken(String userToken) {
            this.userToken = userToken;
            return this;
        }

        public Builder withListener(Listener listener) {
            this.listener = listener;
            return this;
        }

        public Builder withSecure(boolean secure) {
            this.secure = secure;
            return this;
        }

        public Builder withLongPollCallbacks(LongPollCallbacks longPollCallbacks) {
            this.longPollCallbacks = longPollCallbacks;
            return this;
        }

        /**
         * The timeout goes to ApiConfig together with its unit, unlike withPollTimeout, which
         * takes a bare number of milliseconds.
         */
        public Builder withRequestTimeout(long timeout, TimeUnit unit) {
            config.setTimeout(timeout, unit);
            return this;
        }

        /**
         * Stored as given, in milliseconds, and never converted.
         */
        public Builder withPollTimeout(long pollTimeoutMs) {
            this.pollTimeoutMs = pollTimeoutMs;
            return this;
        }

        public Builder withLogger(ImApiLogger logger) {
            config.setLogger(logger);
            return this;
        }

        public ImApiConfiguration build() {
            return new ImApiConfiguration(this);
        }
    }
}
