/*
 * Keeps a process-wide connectivity flag up to date. register puts a single receiver on the
 * application context for connectivity broadcasts, and unregister removes it. Each broadcast
 * recomputes the volatile flag that isConnected reads.
 */
package com.vk.im.api.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Follows the device's connectivity while the engine runs
 */
public final class NetworkBroadcastReceiver extends BroadcastReceiver {

    private static NetworkBroadcastReceiver receiver;
    private static Context registeredIn;
    /**
     * Starts true, so isConnected reports a connection until the first broadcast arrives.
     * unregister leaves the last value in place.
     */
    private static volatile boolean connected = true;

    public static synchronized void register(Context context) {
        // A second register while one is active does nothing, and calls are not counted, so a
        // single unregister removes it.
        if (receiver != null) {
            return;
        }
        // The application context is kept so that the registration is not tied to the context the
        // caller passed in.
        registeredIn = context.getApplicationContext();
        receiver = new NetworkBroadcastReceiver();
        registeredIn.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public static synchronized void unregister() {
        if (receiver == null) {
            return;
        }
        registeredIn.unregisterReceiver(receiver);
        receiver = null;
        registeredIn = null;
    }

    public static boolean isConnected() {
        return connected;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // No ConnectivityManager, or no active network, counts as disconnected.
        connected = info != null && info.isConnected();
    }
}
