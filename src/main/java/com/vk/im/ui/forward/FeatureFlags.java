package com.vk.im.ui.forward;

/**
 * What the signed-in account may do.
 */
public interface FeatureFlags {
    boolean isVideoCallsAvailable();

    boolean isVideoCallsEnabled();

    /**
     * Whether calls may be recorded; the calls engine is not built here, so none is.
     */
    default boolean isCallRecordAvailable() {
        return false;
    }

    boolean hasCurrentUser();

    boolean isAuthorized();

    boolean isCurrentUser(int userId);

    boolean isGroupAccount(int userId);

    boolean isNotificationsEnabled();

    int getCurrentUserId();
}
