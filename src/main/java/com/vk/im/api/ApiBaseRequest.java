/*
 * An ApiBaseRequest is the immutable description of one API call, made by a subclass's Builder and
 * read by ApiCallContext.execute. The Builder gathers params in order, along with the version,
 * host, retry, timeout, captcha and test-mode settings. The constructor then snapshots them, so
 * the built request no longer changes with the builder.
 */
package com.vk.im.api;

import com.vk.im.api.okhttp.ApiAuthParams;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A call of an API method: the method, its params and how the call is made
 */
public abstract class ApiBaseRequest {

    private final String method;
    private final Map<String, String> params;
    private final String version;
    private final String host;
    private final boolean awaitNetwork;
    /**
     * The number of extra attempts after the first: 0 means one attempt, and 2 means up to three.
     */
    private final int retryCount;
    private final boolean forceHttps;
    private final boolean secure;
    private final int timeout;
    private final ApiAuthParams authParams;
    private final String captchaSid;
    private final String captchaKey;
    private final boolean testMode;
    private final int[] ids;
    private final String tag;

    protected ApiBaseRequest(Builder b) {
        method = b.method;
        // The params are copied so that later builder calls cannot change a built request.
        // LinkedHashMap keeps their insertion order, which becomes the order of the posted form
        // fields, and the unmodifiable wrapper stops callers of getParams from editing them.
        params = Collections.unmodifiableMap(new LinkedHashMap<>(b.params));
        version = b.version;
        host = b.host;
        awaitNetwork = b.awaitNetwork;
        retryCount = b.retryCount;
        forceHttps = b.forceHttps;
        secure = b.secure;
        timeout = b.timeout;
        authParams = b.authParams;
        captchaSid = b.captchaSid;
        captchaKey = b.captchaKey;
        testMode = b.testMode;
        ids = b.ids;
        tag = b.tag;
    }

    public String getMethod() {
        return method;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public String getVersion() {
        return version;
    }

    /**
     * The host to call, or null for the client's own
     */
    public String getHost() {
        return host;
    }

    /**
     * Waits for the network to come back instead of failing at once
     */
    public boolean isAwaitNetwork() {
        return awaitNetwork;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public boolean isForceHttps() {
        // HTTPS is forced if any of three sources asks for it: this request's own flag, secure, or
        // the auth params. For example, secure(true) alone gives true.
        return forceHttps || secure || (authParams != null && authParams.getForceHttps());
    }

    /**
     * Seconds to wait for the answer, or 0 for the client's own timeout
     */
    public int getTimeout() {
        return timeout;
    }

    public String getCaptchaSid() {
        return captchaSid;
    }

    public String getCaptchaKey() {
        return captchaKey;
    }

    public boolean isTestMode() {
        return testMode;
    }

    /**
     * Error codes that the caller handles itself
     */
    public int[] getIds() {
        return ids;
    }

    public String getTag() {
        return tag;
    }

    public abstract static class Builder {
        private String method;
        /**
         * Each key appears once: setting a key again replaces its value but keeps its first
         * position.
         */
        private final Map<String, String> params = new LinkedHashMap<>();
        private String version;
        private String host;
        private boolean awaitNetwork;
        private int retryCount;
        private boolean forceHttps;
        private boolean secure;
        private int timeout;
        private ApiAuthParams authParams;
        private String captchaSid;
        private String captchaKey;
        private boolean testMode;
        private int[] ids;
        private String tag;

        public Builder method(String method) {
            this.method = method;
            return this;
        }

        public Builder param(String key, String value) {
            // A null value is skipped, so optional params can be passed without a check. An
            // earlier value for the same key then stays in place.
            if (value != null) {
                params.put(key, value);
            }
            return this;
        }

        public Builder param(String key, Object value) {
            // A non-null value is turned into text with String.valueOf: 5 becomes "5" and true
            // becomes "true".
            return param(key, value == null ? null : String.valueOf(value));
        }

        public Builder param(Map<String, String> params) {
            // Every entry is copied as given, replacing the values of keys already set.
            this.params.putAll(params);
            return this;
        }

        public Builder params(Map<String, String> params) {
            return param(params);
        }

        /**
         * A param that is only switched on
         */
        public Builder param(String flag) {
            // For example, param("extended") sends extended=1.
            return param(flag, "1");
        }

        /**
         * How many times a call that fails on the network is made again
         */
        public Builder param(int retryCount) {
            this.retryCount = retryCount;
            return this;
        }

        public Builder allowRetry(boolean allow) {
            // Allowing a retry keeps an existing count of 1 or more (3 stays 3) and raises 0 to 1;
            // disallowing sets 0. Order matters: a later param(int) overrides this.
            this.retryCount = allow ? Math.max(retryCount, 1) : 0;
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder version(String version) {
            this.version = version;
            return this;
        }

        public Builder host(String host) {
            this.host = host;
            return this;
        }

        public Builder awaitNetwork(boolean awaitNetwork) {
            this.awaitNetwork = awaitNetwork;
            return this;
        }

        public Builder forceHttps(boolean forceHttps) {
            this.forceHttps = forceHttps;
            return this;
        }

        public Builder secure(boolean secure) {
            this.secure = secure;
            return this;
        }

        /**
         * These are seconds. ApiCallContext applies them only as the read timeout, and 0 or less
         * leaves the client's own.
         */
        public Builder timeout(int seconds) {
            this.timeout = seconds;
            return this;
        }

        public Builder authParams(ApiAuthParams authParams) {
            this.authParams = authParams;
            return this;
        }

        public Builder captchaSid(String captchaSid) {
            this.captchaSid = captchaSid;
            return this;
        }

        public Builder captchaKey(String captchaKey) {
            this.captchaKey = captchaKey;
            return this;
        }

        public Builder testMode(boolean testMode) {
            this.testMode = testMode;
            return this;
        }

        public Builder ids(int[] ids) {
            this.ids = ids;
            return this;
        }

        /**
         * Each subclass builds its own request type. R is chosen by the caller's assignment, not
         * checked here.
         */
        public abstract <R extends ApiBaseRequest> R build();
    }
}
