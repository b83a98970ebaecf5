package com.vk.im.ui.forward;

import com.vk.auth.AuthConfig;
import com.renrero.next.auth.AuthManager;

/**
 * Forwards the app's signed-in account to the IM screens and engine.
 */
public final class ForwardManager {
    private static final ForwardManager instance = new ForwardManager();

    private ForwardManager() {
    }

    public static ForwardManager getInstance() {
        return instance;
    }

    public ForwardState getState() {
        final AuthConfig config = AuthManager.getCurrent();
        return new ForwardState(config.isAuthorized(), config.getUserId());
    }
}
