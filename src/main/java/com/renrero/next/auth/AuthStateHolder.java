/*
 * A single shared AuthState, which holds no data of its own.
 */
package com.renrero.next.auth;

public final class AuthStateHolder {
    private static final AuthState state = new AuthState();

    private AuthStateHolder() {
    }

    public static AuthState getState() {
        return state;
    }
}
