/*
 * Holds a partial wake lock and, when the Wi-Fi service exists, a full Wi-Fi lock, both under the
 * given tag.
 */
package com.renrero.next.audio.utils;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.PowerManager;

/**
 * Keeps the device and its Wi-Fi awake while something plays: start() takes the locks, stop() lets them go.
 */
public final class ForegroundNotifier {
    private final PowerManager.WakeLock wakeLock;
    private final WifiManager.WifiLock wifiLock;

    public ForegroundNotifier(Context context, String tag) {
        PowerManager power = (PowerManager) context.getApplicationContext().getSystemService(Context.POWER_SERVICE);
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        wakeLock = power.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, tag);
        // Not reference counted: several start() calls still hold one lock, freed by a single
        // stop().
        wakeLock.setReferenceCounted(false);
        // The Wi-Fi service can be missing, and then only the wake lock is used.
        wifiLock = wifi == null ? null : wifi.createWifiLock(WifiManager.WIFI_MODE_FULL, tag);
        if (wifiLock != null) {
            wifiLock.setReferenceCounted(false);
        }
    }

    public void start() {
        wakeLock.acquire();
        if (wifiLock != null) {
            wifiLock.acquire();
        }
    }

    public void stop() {
        // stop() can come without a start() before it; only held locks are released.
        if (wakeLock.isHeld()) {
            wakeLock.release();
        }
        if (wifiLock != null && wifiLock.isHeld()) {
            wifiLock.release();
        }
    }
}
