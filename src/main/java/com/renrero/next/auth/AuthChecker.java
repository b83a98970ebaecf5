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
     * How a sign-in that a screen started again ended
     */
    public enum Result {
        RESTORED, CANCELLED
    }

    /**
     * Whether there is a signed-in account for what the screen is about to open.
     */
    public static boolean check(Context context) {
        return AuthManager.getCurrent().isAuthorized();
    }

    /**
     * The account signed out (from a screen of the web app): as on a logout from the settings.
     */
    public static void handleEvent(AuthEvent event) {
        if (event == AuthEvent.logout) {
            LogoutReceiver.performLogout();
        }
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
