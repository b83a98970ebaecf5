/*
 * Returns a new DefaultUserIdProvider on each call; providers share no state, since each reads the
 * uid from AuthManager when asked.
 */
package com.renrero.next.im.bridge.contentprovider;

import android.content.Context;

public final class UserIdProviderFactory {
    public static final UserIdProviderFactory INSTANCE = new UserIdProviderFactory();

    private UserIdProviderFactory() {
    }

    public static UserIdProvider create(Context context) {
        return new UserIdProvider.DefaultUserIdProvider();
    }
}
