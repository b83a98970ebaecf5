package com.htc.htc600.htc600for4pda;

import android.os.Build;

/**
 * The device's model name, which the logs and the camera's device quirks are keyed by.
 */
public final class DeviceID {
    private DeviceID() {
    }

    public static String DevicecID() {
        return Build.MODEL;
    }
}
