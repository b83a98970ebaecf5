/*
 * Source of the current user id. The default implementation reads the uid from AuthManager's
 * current account on every call, so the value follows account changes.
 */
package com.renrero.next.im.bridge.contentprovider;

import com.renrero.next.auth.AuthManager;

public interface UserIdProvider {
    int getUserId();

    final class DefaultUserIdProvider implements UserIdProvider {
        @Override
        public final int getUserId() {
            return AuthManager.getCurrent().getUid();
        }
    }
}
