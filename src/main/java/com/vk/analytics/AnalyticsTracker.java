package com.vk.analytics;

import android.content.Context;
import android.os.Bundle;

/**
 * Stand-in for the analytics service's client: it sends nothing anywhere. It becomes ready on
 * init, keeps the user id, and answers config lookups from AnalyticsConfig.
 */
public final class AnalyticsTracker {

    public volatile boolean ready;
    private int userId;

    public AnalyticsTracker(Context context) {
    }

    public void init(Runnable initCallback) {
        ready = true;
        if (initCallback != null) {
            initCallback.run();
        }
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getUserId() {
        return userId;
    }

    /**
     * A config flag: "true" or "false", the default when the key was never set.
     */
    public static boolean getConfigFlag(String key, String defValue) {
        return Boolean.parseBoolean(AnalyticsConfig.getInstance().getString(key, defValue));
    }

    public static long sessionTimeout(long defValue) {
        return AnalyticsConfig.getInstance().getLong("session_timeout", defValue);
    }

    /**
     * The analytics settings handed to a user's engine.
     */
    public static Bundle forUser(int userId) {
        Bundle config = new Bundle();
        config.putInt("user_id", userId);
        config.putLong("session_timeout", sessionTimeout(0L));
        return config;
    }
}
