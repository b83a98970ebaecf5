package com.vk.dto.account.experiment;

/**
 * The video calls experiment: whether the account may call at all, whether its calls may be
 * video calls, and whether a call button first offers the choice between the two.
 */
public final class VideoCallsExperiment extends Experiment {

    private final boolean available;
    private final boolean enabled;
    private final boolean callChooserEnabled;

    public VideoCallsExperiment(String value, boolean available, boolean enabled, boolean callChooserEnabled) {
        super(Type.VIDEO_CALLS, value);
        this.available = available;
        this.enabled = enabled;
        this.callChooserEnabled = callChooserEnabled;
    }

    public boolean isAvailable() {
        return available;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isVideoCallsEnabled() {
        return enabled;
    }

    public boolean isCallChooserEnabled() {
        return callChooserEnabled;
    }
}
