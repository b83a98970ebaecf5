package com.vk.auth;

/**
 * Checks on the account an id names.
 */
public final class AuthCheck {

    private AuthCheck() {
    }

    /**
     * A community's id is negative: a community's account signs in on its own, apart from the
     * user's.
     */
    public static boolean needsAuthentication(int userId) {
        return userId < 0;
    }
}
