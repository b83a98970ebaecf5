package com.vk.im.api;

import android.net.Uri;

/**
 * Built only through Builder. It adds one boolean flag to ApiRequestBase.
 */
public final class ApiFlaggedRequest extends ApiRequestBase {
    private final boolean flag;

    public static final class Builder extends com.vk.im.api.ApiRequestBase.Builder {
        private boolean flag;

        /**
         * Each put stores through super.param and returns this as Builder, so chained calls keep
         * the subtype.
         */
        public final Builder put(int i) {
            super.param(i);
            return this;
        }

        public final Builder put(long j) {
            super.param(j);
            return this;
        }

        public final Builder put(String str) {
            super.param(str);
            return this;
        }

        public final Builder put(String str, Uri uri) {
            super.param(str, uri);
            return this;
        }

        public final Builder put(String str, Uri uri, String str2) {
            super.param(str, uri, str2);
            return this;
        }

        public final Builder put(String str, String str2) {
            super.param(str, str2);
            return this;
        }

        public final Builder setFlag(boolean z) {
            this.flag = z;
            return this;
        }

        public final boolean isFlag() {
            return this.flag;
        }

        public final ApiFlaggedRequest build() {
            return new ApiFlaggedRequest(this);
        }

        /**
         * The param overrides route back to put, so callers holding the base Builder type reach
         * the same storage. put must keep calling super.param, not param, or the two would recurse
         * without end.
         */
        @Override
        public final com.vk.im.api.ApiRequestBase.Builder param(int i) {
            return put(i);
        }

        @Override
        public final com.vk.im.api.ApiRequestBase.Builder param(long j) {
            return put(j);
        }

        @Override
        public final com.vk.im.api.ApiRequestBase.Builder param(String str) {
            return put(str);
        }

        @Override
        public final com.vk.im.api.ApiRequestBase.Builder param(String str, Uri uri) {
            return put(str, uri);
        }

        @Override
        public final com.vk.im.api.ApiRequestBase.Builder param(String str, Uri uri, String str2) {
            return put(str, uri, str2);
        }

        @Override
        public final com.vk.im.api.ApiRequestBase.Builder param(String str, String str2) {
            return put(str, str2);
        }
    }

    public final boolean isFlag() {
        return this.flag;
    }

    private ApiFlaggedRequest(Builder builder) {
        super(builder);
        // The flag is read once at build time. Later setFlag calls on the builder do not change
        // requests already built.
        this.flag = builder.isFlag();
    }
}
