package com.vk.im.api;

/**
 * What the long poll server is asked to add to its updates; the modes asked for are summed into
 * the "mode" param
 */
public enum LongPollMode {
    ATTACHMENTS(2),
    EXTENDED_EVENTS(8),
    PTS(32),
    EXTRA_ONLINE(64),
    RANDOM_ID(128);

    private final int value;

    LongPollMode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
