/*
 * Request built on ApiRequestBase that adds one boolean flag. Its Builder forwards every put
 * overload to the base param methods through super, and overrides each param to route through put
 * so chained calls keep returning this builder. build hands the builder to the private
 * constructor, which copies the flag after the base state is set.
 */
package com.vk.im.api;

import android.net.Uri;

public final class ApiFlaggedRequest extends ApiRequestBase {
    private final boolean flag;

    public static final class Builder extends com.vk.im.api.ApiRequestBase.Builder {
        private boolean flag;

        /**
         * The put overloads mirror the base param signatures (retryCount, timeoutMs, url, file
         * parts, key-value pair). Calling super directly keeps them from re-entering the
         * overrides.
         */
        public final Builder put(int retryCount) {
            super.param(retryCount);
            return this;
        }

        public final Builder put(long timeoutMs) {
            super.param(timeoutMs);
            return this;
        }

        public final Builder put(String url) {
            super.param(url);
            return this;
        }

        public final Builder put(String field, Uri file) {
            super.param(field, file);
            return this;
        }

        public final Builder put(String field, Uri file, String fileName) {
            super.param(field, file, fileName);
            return this;
        }

        public final Builder put(String key, String value) {
            super.param(key, value);
            return this;
        }

        public final Builder setFlag(boolean flag) {
            this.flag = flag;
            return this;
        }

        public final boolean isFlag() {
            return this.flag;
        }

        public final ApiFlaggedRequest build() {
            return new ApiFlaggedRequest(this);
        }

        /**
         * The overrides let a caller holding the base Builder type reach the same base logic. The
         * flag has no param route and is set only through setFlag.
         */
        @Override
        public final com.vk.im.api.ApiRequestBase.Builder param(int retryCount) {
            return put(retryCount);
        }

        @Override
        public final com.vk.im.api.ApiRequestBase.Builder param(long timeoutMs) {
            return put(timeoutMs);
        }

        @Override
        public final com.vk.im.api.ApiRequestBase.Builder param(String url) {
            return put(url);
        }

        @Override
        public final com.vk.im.api.ApiRequestBase.Builder param(String field, Uri file) {
            return put(field, file);
        }

        @Override
        public final com.vk.im.api.ApiRequestBase.Builder param(String field, Uri file, String fileName) {
            return put(field, file, fileName);
        }

        @Override
        public final com.vk.im.api.ApiRequestBase.Builder param(String key, String value) {
            return put(key, value);
        }
    }

    public final boolean isFlag() {
        return this.flag;
    }

    private ApiFlaggedRequest(Builder builder) {
        super(builder);
        this.flag = builder.isFlag();
    }
}
