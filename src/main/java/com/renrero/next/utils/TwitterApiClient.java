package com.renrero.next.utils;

/**
 * Wraps the given session; TwitterService is reached through getTwitterService.
 */
public final class TwitterApiClient extends com.twitter.sdk.android.core.n {
    public TwitterApiClient(com.twitter.sdk.android.core.s session) {
        super(session);
    }

    public final TwitterService getTwitterService() {
        return a(TwitterService.class);
    }
}
