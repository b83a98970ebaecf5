/*
 * Singleton AuthStateSource that answers sign-in and current-user queries by delegating each call
 * to the current AuthManager.
 */
package com.vk.stickers.bridge;

import com.renrero.next.auth.AuthManager;

public final class AuthChecker implements AuthStateSource {

    public static final AuthChecker INSTANCE = new AuthChecker();

    private AuthChecker() {
    }

    @Override
    public final boolean isSignedIn(){
        return AuthManager.current().isSignedIn();
    }

    @Override
    public final boolean isCurrentUser(){
        return AuthManager.current().isCurrentUser();
    }

}
