/*
 * Extends the Twitter SDK client with one accessor that builds this program's TwitterService
 * through the inherited getService.
 */
package com.renrero.next.utils;

public final class TwitterApiClient extends com.twitter.sdk.android.core.TwitterApiClient {
    public TwitterApiClient(com.twitter.sdk.android.core.TwitterSession session) {
        super(session);
    }

    public final TwitterService getTwitterService() {
        return getService(TwitterService.class);
    }
}
