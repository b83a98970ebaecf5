package com.vk.im.ui.forward;

/**
 * What the signed-in account may do.
 */
public interface FeatureFlags {
    boolean isVideoCallsAvailable();

    boolean isVideoCallsEnabled();

    boolean isCallRecordAvailable();

    boolean hasCurrentUser();
}
