/*
 * Stand-in for Twitter Kit's signed-in session (Twitter Kit is not served by a registry): the
 * account's user id.
 */
package com.twitter.sdk.android.core;

public class TwitterSession {
    private final long userId;

    public TwitterSession(long userId) {
        this.userId = userId;
    }

    public long getUserId() {
        return userId;
    }
}
