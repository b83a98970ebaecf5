package com.renrero.next.auth;

/**
 * The sign-in state the API client reads its access token from: always that of the account
 * AuthManager keeps now.
 */
public final class AuthState {

    public String getAccessToken() {
        return AuthManager.getCurrent().getAccessToken();
    }
}
