package com.renrero.next.auth;

import com.renrero.next.activities.LogoutReceiver;

/**
 * Checks the sign-in when something tells the app that the account's session may be gone.
 */
public final class AuthChecker {

    private AuthChecker() {
    }

    /**
     * The session was reset: without a signed-in account the open screens are closed, as on a
     * logout, so the start asks for a sign-in again.
     */
    public static void resetSession() {
        if (!AuthManager.getCurrent().isAuthorized()) {
            LogoutReceiver.sendLogoutBroadcast();
        }
    }
}
