/*
 * ApiConfig holds the immutable settings of the API client, filled in through its Builder, where
 * every setting starts at 0, null or false. ApiCallContext reads the host, language, device id,
 * AuthApi, client provider and timeoutMs from it on each call.
 */
package com.vk.im.api;

import android.content.Context;

import com.vk.im.api.log.ImLogger;

import java.util.concurrent.TimeUnit;

/**
 * Settings of the API client: the host it calls, the app and device it speaks for, how it retries
 */
public final class ApiConfig {

    private final Context context;
    private final int appId;
    private final int retryCount;
    /**
     * This host is used whenever a request names no host of its own.
     */
    private final String apiHost;
    private final String deviceId;
    private final String language;
    /**
     * When this is set, ApiCallContext asks it for the client on every call and never builds one
     * of its own.
     */
    private final ApiClientProvider clientProvider;
    private final boolean debug;
    /**
     * When this is set, its token is read on every call in place of the token that ApiCallContext
     * stores.
     */
    private final AuthApi authApi;
    private final ImLogger logger;
    /**
     * If this is 0 or less, ApiCallContext's own client uses 30000 ms.
     */
    private final long timeoutMs;
    private final long requestTimeoutMs;

    /**
     * The values are copied at build time, so later changes to the builder do not reach a built
     * config.
     */
    private ApiConfig(Builder b) {
        context = b.context;
        appId = b.appId;
        retryCount = b.retryCount;
        apiHost = b.apiHost;
        deviceId = b.deviceId;
        language = b.language;
        clientProvider = b.clientProvider;
        debug = b.debug;
        authApi = b.authApi;
        logger = b.logger;
        timeoutMs = b.timeoutMs;
        requestTimeoutMs = b.requestTimeoutMs;
    }

    public Context getContext() {
        return context;
    }

    public int getAppId() {
        return appId;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public String getApiHost() {
        return apiHost;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getLanguage() {
        return language;
    }

    public ApiClientProvider getClientProvider() {
        return clientProvider;
    }

    public boolean isDebug() {
        return debug;
    }

    public AuthApi getAuthApi() {
        return authApi;
    }

    public ImLogger getLogger() {
        return logger;
    }

    public long getTimeoutMs() {
        return timeoutMs;
    }

    public long getRequestTimeoutMs() {
        return requestTimeoutMs;
    }

    public static final class Builder {
        private Context context;
        private int appId;
        private int retryCount;
        private String apiHost;
        private String deviceId;
        private String language;
        private ApiClientProvider clientProvider;
        private boolean debug;
        private AuthApi authApi;
        private ImLogger logger;
        private long timeoutMs;
        private long requestTimeoutMs;

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder setAppId(int appId) {
            this.appId = appId;
            return this;
        }

        public Builder setRetryCount(int retryCount) {
            this.retryCount = retryCount;
            return this;
        }

        public Builder setApiHost(String apiHost) {
            this.apiHost = apiHost;
            return this;
        }

        public Builder setDeviceId(String deviceId) {
            this.deviceId = deviceId;
            return this;
        }

        public Builder setLanguage(String language) {
            this.language = language;
            return this;
        }

        public Builder setClientProvider(ApiClientProvider clientProvider) {
            this.clientProvider = clientProvider;
            return this;
        }

        public Builder setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public Builder setAuthApi(AuthApi authApi) {
            this.authApi = authApi;
            return this;
        }

        public Builder setLogger(ImLogger logger) {
            this.logger = logger;
            return this;
        }

        /**
         * The value is converted to ms, so (15, SECONDS) gives 15000.
         */
        public Builder setTimeout(long timeout, TimeUnit unit) {
            this.timeoutMs = unit.toMillis(timeout);
            return this;
        }

        /**
         * The value is kept as given, already in ms, with no unit conversion.
         */
        public Builder setRequestTimeout(long requestTimeoutMs) {
            this.requestTimeoutMs = requestTimeoutMs;
            return this;
        }

        public ApiConfig build() {
            return new ApiConfig(this);
        }
    }
}
