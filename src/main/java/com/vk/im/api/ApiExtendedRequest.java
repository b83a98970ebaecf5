/*
 * Request description with final fields that extends the base request with an auth-parameter
 * object, three strings, two booleans and an int array. Values are gathered on the nested Builder
 * through chained setters and put calls. build then passes the builder to the private constructor,
 * which copies each field once. The param and setTag overrides route through put and putTag, which
 * call the base implementations, so both spellings reach the same base state and return this
 * builder for chaining. The request's getters only read the values copied at build time.
 */
package com.vk.im.api;

import com.vk.im.api.okhttp.ApiAuthParams;

import java.util.Map;

public final class ApiExtendedRequest extends ApiBaseRequest {
    private final ApiAuthParams httpConfig;
    private final boolean flag;
    private final String first;
    private final String second;
    private final String third;
    private final boolean wait;
    private final int[] wt;

    /**
     * Fields start as null, false and null until set, and build does no checks, so any of them may
     * reach the request unset.
     */
    public static final class Builder extends com.vk.im.api.ApiBaseRequest.Builder {
        private ApiAuthParams httpConfig;
        private boolean flag;
        private String first;
        private String second;
        private String third;
        private boolean wait;
        private int[] wt;

        public final boolean isFlag() {
            return this.flag;
        }

        public final Builder setFlag(boolean flag) {
            this.flag = flag;
            return this;
        }

        public final String getFirst() {
            return this.first;
        }

        public final Builder setFirst(String first) {
            this.first = first;
            return this;
        }

        public final String getSecond() {
            return this.second;
        }

        public final Builder setSecond(String second) {
            this.second = second;
            return this;
        }

        public final String getThird() {
            return this.third;
        }

        public final Builder setThird(String third) {
            this.third = third;
            return this;
        }

        public final boolean isWait() {
            return this.wait;
        }

        public final Builder setWait(boolean wait) {
            this.wait = wait;
            return this;
        }

        public final int[] getWt() {
            return this.wt;
        }

        public final Builder setWt(int[] wt) {
            this.wt = wt;
            return this;
        }

        public final ApiAuthParams getHttpConfig() {
            return this.httpConfig;
        }

        public final Builder setHttpConfig(ApiAuthParams httpConfig) {
            this.httpConfig = httpConfig;
            return this;
        }

        /**
         * The put overloads call the base param or setTag through super, so they never re-enter
         * the overrides below and cannot loop.
         */
        public final Builder put(int retryCount) {
            super.param(retryCount);
            return this;
        }

        public final Builder put(String flag) {
            super.param(flag);
            return this;
        }

        public final Builder put(String key, Object value) {
            super.param(key, value);
            return this;
        }

        public final Builder put(String key, String value) {
            super.param(key, value);
            return this;
        }

        public final Builder put(Map<String, String> params) {
            super.param(params);
            return this;
        }

        public final Builder putTag(String tag) {
            super.setTag(tag);
            return this;
        }

        public final ApiExtendedRequest build() {
            return new ApiExtendedRequest(this);
        }

        /**
         * Each override forwards to the matching put. Because put calls super.param, a call made
         * through the base type ends in the base implementation and still returns this builder.
         */
        @Override
        public final com.vk.im.api.ApiBaseRequest.Builder param(int retryCount) {
            return put(retryCount);
        }

        @Override
        public final com.vk.im.api.ApiBaseRequest.Builder param(String flag) {
            return put(flag);
        }

        @Override
        public final com.vk.im.api.ApiBaseRequest.Builder param(String key, Object value) {
            return put(key, value);
        }

        @Override
        public final com.vk.im.api.ApiBaseRequest.Builder param(String key, String value) {
            return put(key, value);
        }

        /**
         * The base signature takes a raw Map, which is handed to put(Map<String, String>) as an
         * unchecked conversion, with no check of entry types here.
         */
        @Override
        public final com.vk.im.api.ApiBaseRequest.Builder param(Map params) {
            return put(params);
        }

        @Override
        public final com.vk.im.api.ApiBaseRequest.Builder setTag(String tag) {
            return putTag(tag);
        }
    }

    public final boolean isFlag() {
        return this.flag;
    }

    public final String getFirst() {
        return this.first;
    }

    public final String getSecond() {
        return this.second;
    }

    public final String getThird() {
        return this.third;
    }

    public final boolean isWait() {
        return this.wait;
    }

    public final int[] getWt() {
        return this.wt;
    }

    public final ApiAuthParams getHttpConfig() {
        return this.httpConfig;
    }

    /**
     * super(builder) runs first, so the base part is filled before these fields. The int array and
     * the auth object are taken as references, not copied, so later changes made to those same
     * objects show in this request.
     */
    private ApiExtendedRequest(Builder builder) {
        super(builder);
        this.flag = builder.isFlag();
        this.first = builder.getFirst();
        this.second = builder.getSecond();
        this.third = builder.getThird();
        this.wait = builder.isWait();
        this.wt = builder.getWt();
        this.httpConfig = builder.getHttpConfig();
    }
}
