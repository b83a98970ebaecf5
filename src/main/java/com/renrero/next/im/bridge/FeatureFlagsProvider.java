/*
 * Answers the IM UI's feature and account questions from the current AuthManager session and its
 * experiments. Every call reads the session afresh, and no value is cached in this class.
 */
package com.renrero.next.im.bridge;

import com.vk.auth.AuthCheck;
import com.vk.dto.account.experiment.Experiment;
import com.vk.dto.account.experiment.VideoCallsExperiment;
import com.vk.im.ui.forward.FeatureFlags;
import com.renrero.next.auth.AuthManager;

public final class FeatureFlagsProvider implements FeatureFlags {
    public static final FeatureFlagsProvider INSTANCE;

    static {
        // Created in the static initializer, so the single instance exists as soon as the class is
        // loaded.
        INSTANCE = new FeatureFlagsProvider();
    }

    private FeatureFlagsProvider() {
    }

    @Override
    public boolean isAuthorized() {
        return AuthManager.getCurrent().isAuthorized();
    }

    @Override
    public boolean isCurrentUser(final int userId) {
        return AuthManager.isCurrentUser(userId);
    }

    @Override
    public boolean isGroupAccount(final int userId) {
        // The result comes from AuthCheck.needsAuthentication for the given id, not from any group
        // lookup.
        return AuthCheck.needsAuthentication(userId);
    }

    @Override
    public boolean isNotificationsEnabled() {
        return AuthManager.getCurrent().isNotificationsEnabled();
    }

    @Override
    public boolean isVideoCallsAvailable() {
        boolean available;
        // When the VIDEO_CALLS entry is missing, both video-call flags report false instead of
        // failing.
        final VideoCallsExperiment videoCallsExperiment = (VideoCallsExperiment)AuthManager.getCurrent().getExperiments().get(Experiment.Type.VIDEO_CALLS);
        if (videoCallsExperiment != null) {
             available = videoCallsExperiment.isAvailable();
        } else {
             available = false;
        }
        return available;
    }

    @Override
    public boolean isVideoCallsEnabled() {
        boolean enabled;
        final VideoCallsExperiment videoCallsExperiment = (VideoCallsExperiment)AuthManager.getCurrent().getExperiments().get(Experiment.Type.VIDEO_CALLS);
        if (videoCallsExperiment != null) {
             enabled = videoCallsExperiment.isEnabled();
        } else {
             enabled = false;
        }
        return enabled;
    }

    @Override
    public boolean hasCurrentUser() {
        // A uid of 0 or any negative value counts as no current user, while a uid of 42 would
        // count as one.
        return this.getCurrentUserId() > 0;
    }

    @Override
    public int getCurrentUserId() {
        return AuthManager.getCurrent().getUid();
    }

}
