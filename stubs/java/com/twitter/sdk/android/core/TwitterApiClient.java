/*
 * Stand-in for Twitter Kit's API client (Twitter Kit is not served by a registry): no Twitter
 * service is reachable, so it makes no service and says so.
 */
package com.twitter.sdk.android.core;

public class TwitterApiClient {
    public TwitterApiClient(TwitterSession session) {
    }

    protected <T> T getService(Class<T> type) {
        throw new UnsupportedOperationException("Twitter is not available");
    }
}
