package com.renrero.next;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Follows the device's connectivity for the app's screens: isConnected holds whether the network
 * is up, brought up to date on every connectivity change once registered.
 */
public class NetworkStateReceiver extends BroadcastReceiver {

    private static final NetworkStateReceiver instance = new NetworkStateReceiver();
    private static boolean registered;

    public volatile boolean isConnected;

    public static NetworkStateReceiver getInstance() {
        return instance;
    }

    public static boolean isConnected() {
        return instance.isConnected;
    }

    /**
     * Registers the receiver once, on the application context.
     */
    public static synchronized void register(Context context) {
        if (!registered) {
            context.getApplicationContext().registerReceiver(instance, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            registered = true;
        }
    }

    /**
     * Reads the active network of the given context.
     */
    public static void checkState(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        instance.isConnected = info != null && info.isConnected();
    }

    public static void updateState() {
        checkState(com.vk.core.util.AppContextHolder.context);
    }

    public static void refresh() {
        updateState();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        checkState(context);
    }
}
