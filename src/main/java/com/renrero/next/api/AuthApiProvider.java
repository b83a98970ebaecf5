package com.renrero.next.api;

import android.content.Context;

import com.vk.im.api.AuthApi;
import com.renrero.next.auth.AuthState;

/**
 * Gives the IM API client the access token of the signed-in account.
 */
public final class AuthApiProvider implements AuthApi {
    private final AuthState authState;

    public AuthApiProvider(Context context, AuthState authState) {
        this.authState = authState;
    }

    @Override
    public String getAccessToken() {
        return authState.getAccessToken();
    }
}
