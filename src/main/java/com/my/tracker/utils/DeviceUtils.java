/*
 * Static helpers that check a value from DeviceID.DevicecID() against two brand names and check
 * whether a permission is granted.
 */
package com.my.tracker.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import com.htc.htc600.htc600for4pda.DeviceID;

public final class DeviceUtils {

    public static boolean isXiaomiOrMeizu() {

        String deviceID = DeviceID.DevicecID();

        // The comparison ignores case, so "XIAOMI" or "meizu" also match.
        return "Xiaomi".equalsIgnoreCase(deviceID) || "Meizu".equalsIgnoreCase(deviceID);
    }

    public static boolean hasPermission(final String permission, final Context context) {
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

}
