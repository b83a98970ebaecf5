/*
 * Holds the settings for a long-poll connection: url, key, ts, timeout, modes, version, wait flag
 * and auth parameters. Values go into the nested Builder through chained setters, and build passes
 * it to the private constructor. The constructor copies the values, then checks them and throws
 * IllegalArgumentException on the first bad one. Because the builder defaults url, key and version
 * to empty strings and timeout to 0, those four must be set before build can succeed.
 */
package com.vk.im.api;

import com.vk.im.api.okhttp.ApiAuthParams;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public final class LongPollConfig {
    private final ApiAuthParams httpConfig;
    private final String key;
    private final Set<LongPollMode> modes;
    private final long timeout;
    private final long ts;
    private final String url;
    private final String version;
    private final boolean wait;

    public static final class Builder {
        private ApiAuthParams httpConfig;
        /**
         * These empty defaults fail the blank checks in the constructor, so leaving any of them
         * unset makes build throw.
         */
        private String key = "";
        private Set<LongPollMode> modes = new HashSet<>();
        /**
         * timeout starts at 0, which the constructor rejects, while the ts default of 0 is
         * accepted.
         */
        private long timeout;
        private long ts;
        private String url = "";
        private String version = "";
        private boolean wait;

        public final Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        public final String getUrl() {
            return this.url;
        }

        public final Builder setKey(String key) {
            this.key = key;
            return this;
        }

        public final String getKey() {
            return this.key;
        }

        public final Builder setTs(long ts) {
            this.ts = ts;
            return this;
        }

        public final long getTs() {
            return this.ts;
        }

        public final Builder setTimeout(long timeout) {
            this.timeout = timeout;
            return this;
        }

        public final long getTimeout() {
            return this.timeout;
        }

        /**
         * Replaces rather than merges: the set is cleared and refilled, so duplicates collapse by
         * the modes' equality and the argument collection itself is not kept.
         */
        public final Builder setModes(Collection<? extends LongPollMode> modes) {
            this.modes.clear();
            this.modes.addAll(modes);
            return this;
        }

        /**
         * Returns the builder's own set, so changes made to it before build are seen by the
         * config.
         */
        public final Set<LongPollMode> getModes() {
            return this.modes;
        }

        public final Builder setVersion(String version) {
            this.version = version;
            return this;
        }

        public final String getVersion() {
            return this.version;
        }

        public final Builder setWait(boolean wait) {
            this.wait = wait;
            return this;
        }

        public final boolean isWait() {
            return this.wait;
        }

        public final Builder setHttpConfig(ApiAuthParams httpConfig) {
            this.httpConfig = httpConfig;
            return this;
        }

        public final ApiAuthParams getHttpConfig() {
            return this.httpConfig;
        }

        public final LongPollConfig build() {
            return new LongPollConfig(this);
        }
    }

    private LongPollConfig(Builder builder) {
        this.url = builder.getUrl();
        this.key = builder.getKey();
        this.ts = builder.getTs();
        this.timeout = builder.getTimeout();
        // The modes set is copied from the builder, so a later setModes on the same builder
        // does not change this config's modes.
        this.modes = new HashSet<>(builder.getModes());
        this.version = builder.getVersion();
        this.wait = builder.isWait();
        this.httpConfig = builder.getHttpConfig();
        // Checks run in this order and stop at the first failure: url, key, ts, timeout, version.
        // For example, url "u", key "k", ts 5 and timeout 0 throw "Illegal timeout value: 0"
        // before version is looked at. httpConfig and modes are not checked, so null auth params
        // and an empty mode set pass.
        if (kotlin.text.StringsKt.isBlank(this.url)) {
            throw new IllegalArgumentException("Illegal url value: " + this.url);
        } else if (kotlin.text.StringsKt.isBlank(this.key)) {
            throw new IllegalArgumentException("Illegal key value: " + this.key);
        } else if (this.ts < 0) {
            throw new IllegalArgumentException("Illegal ts value: " + this.ts);
        } else if (this.timeout <= 0) {
            throw new IllegalArgumentException("Illegal timeout value: " + this.timeout);
        } else if (kotlin.text.StringsKt.isBlank(this.version)) {
            throw new IllegalArgumentException("Illegal version value: " + this.version);
        }
    }

    public final String getUrl() {
        return this.url;
    }

    public final String getKey() {
        return this.key;
    }

    public final long getTs() {
        return this.ts;
    }

    public final long getTimeout() {
        return this.timeout;
    }

    /**
     * Returns the config's own HashSet rather than a copy.
     */
    public final Set<LongPollMode> getModes() {
        return this.modes;
    }

    public final String getVersion() {
        return this.version;
    }

    public final boolean isWait() {
        return this.wait;
    }

    public final ApiAuthParams getHttpConfig() {
        return this.httpConfig;
    }
}
