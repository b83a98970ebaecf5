/*
 * Fixed ping settings: a constant url, plus a timestamp that the public constructor always sets to
 * 400 through the private one.
 */
package com.vk.im.api;

public final class PingConfig {
    private final String url = "https://service.example/ping.txt";
    private final long timestamp;

    public PingConfig() {
        this(400L);
    }

    private PingConfig(long timestamp) {
        this.timestamp = timestamp;
    }

    public final String getUrl() {
        return this.url;
    }

    public final long getTimestamp() {
        return this.timestamp;
    }
}
