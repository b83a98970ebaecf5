package com.vk.stickers.bridge;

/**
 * The sign-in state the sticker screens ask about.
 */
public interface AuthStateSource {
    boolean isSignedIn();

    boolean isCurrentUser();
}
