package com.vk.im.ui.forward;

/**
 * The signed-in state the IM screens are forwarded from the app: whether a user is signed in, and
 * which.
 */
public final class ForwardState {
    private final boolean authorized;
    private final int userId;

    public ForwardState(boolean authorized, int userId) {
        this.authorized = authorized;
        this.userId = userId;
    }

    public boolean isAuthorized() {
        return authorized;
    }

    public int getUserId() {
        return userId;
    }
}
