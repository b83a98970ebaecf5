package com.vk.im.ui.forward;

/**
 * What the signed-in account may do.
 */
public interface FeatureFlags {
    boolean isVideoCallsAvailable();

    boolean isVideoCallsEnabled();

    boolean isCallRecordAvailable();

    boolean hasCurrentUser();

    boolean isAuthorized();

    boolean isCurrentUser(int userId);

    boolean isGroupAccount(int userId);

    boolean isNotificationsEnabled();

    int getCurrentUserId();
}
