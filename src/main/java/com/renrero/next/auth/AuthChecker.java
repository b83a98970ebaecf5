package com.renrero.next.auth;

import android.content.Context;

import com.renrero.next.activities.LogoutReceiver;

/**
 * Checks the sign-in when something tells the app that the account's session may be gone.
 */
public final class AuthChecker {

    private AuthChecker() {
    }

    /**
     * Whether an action that needs an account may go on: true when signed in; else the session is
     * reset (see resetSession) and it is false.
     */
    public static boolean check(Context context) {
        if (AuthManager.getCurrent().isAuthorized()) {
            return true;
        }
        resetSession();
        return false;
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
