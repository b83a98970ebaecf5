package com.vk.im.engine;

import android.support.annotation.Nullable;

/**
 * Why the long poll is stopped
 */
public enum StopCause {
    LOGOUT,
    APP_PAUSE,
    SERVICE_DESTROY,
    RESTART;

    /**
     * The stop that a start causes: a long poll that is running is restarted for it
     */
    @Nullable
    public static StopCause from(@Nullable StartCause cause) {
        return cause == null ? null : RESTART;
    }
}
