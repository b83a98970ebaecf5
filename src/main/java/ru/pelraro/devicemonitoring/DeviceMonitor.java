/*
 * Tracks whether a Bluetooth headset is connected and reports changes of that state to native code
 * through nativeOnBluetoothHeadsetConnected, passing back the pointer given at construction.
 * start() checks that SCO audio is available off call and reads the current headset state, then
 * starts a handler thread, registers two receivers that run on it, and posts the initial state.
 * Both receivers update the shared bluetoothHeadsetConnected flag and call native code only when
 * it actually flips. stop() reverses start(), and each of the two does nothing if the monitor is
 * already in the state it would produce.
 */
package ru.pelraro.devicemonitoring;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;

import org.support.logging.Logger;

class DeviceMonitor {

    private static final String TAG = "device_monitor";

    private final IntentFilter connectionChangeFilter = new IntentFilter(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
    private final IntentFilter adapterChangeFilter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
    private final AudioManager audioManager;

    private BluetoothAdapter bluetoothAdapter;
    private final Context context;
    private Handler notificationHandler;
    private HandlerThread handlerThread;
    /**
     * Set by prepare(), updated by both receivers on the handler thread and reset by stop();
     * receivers compare old and new values so native code hears only transitions.
     */
    private boolean bluetoothHeadsetConnected;
    private boolean started;
    /**
     * Opaque to Java: only handed back unchanged on every native callback.
     */
    private final long nativePointer;

    private final BroadcastReceiver bluetoothAdapterStateListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) {
                return;
            }
            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                int newState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                // Only STATE_OFF matters: with the adapter off no headset can be connected, so the
                // flag is forced false; a missing extra yields ERROR and is ignored.
                if (newState == BluetoothAdapter.STATE_OFF) {
                    Logger.log(TAG, "Adapter down!");
                    final boolean connectedPrev = bluetoothHeadsetConnected;
                    bluetoothHeadsetConnected = false;
                    if (connectedPrev != bluetoothHeadsetConnected) {
                        nativeOnBluetoothHeadsetConnected(nativePointer, bluetoothHeadsetConnected);
                    }
                }
            }
        }
    };

    private final BroadcastReceiver connectionChangeListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Events are ignored unless started is true; start() sets started only after the
            // receivers are registered.
            if (action == null || !started) {
                return;
            }

            if (action.equals(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)) {

                final boolean connectedPrev = bluetoothHeadsetConnected;
                // A missing extra counts as DISCONNECTED. CONNECTING and DISCONNECTING leave the
                // flag as it was; e.g. prev true, DISCONNECTING keeps true with no callback, then
                // DISCONNECTED sets false and calls native with false.
                int state = intent.getIntExtra(BluetoothHeadset.EXTRA_STATE, BluetoothHeadset.STATE_DISCONNECTED);
                if (state == BluetoothHeadset.STATE_CONNECTED)
                {
                    bluetoothHeadsetConnected = true;
                }
                else if (state == BluetoothHeadset.STATE_DISCONNECTED)
                {
                    bluetoothHeadsetConnected = false;
                }

                Logger.log(TAG, "connected change event: bt_connected=" + bluetoothHeadsetConnected + ", state=" + stateToString(state)
                                + ", connectedPrev="+connectedPrev);

                if (connectedPrev != bluetoothHeadsetConnected) {
                    nativeOnBluetoothHeadsetConnected(nativePointer, bluetoothHeadsetConnected);
                }
            }
        }
    };

    DeviceMonitor(Context context, long nativePointer) {
        this.context = context;
        this.nativePointer = nativePointer;
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    private boolean prepare()
    {
        // Without SCO support off call the monitor refuses to start at all.
        if (!audioManager.isBluetoothScoAvailableOffCall()) {
            Logger.log(TAG, "start: isBluetoothScoAvailableOffCall - false!");
            return false;
        }
        if (bluetoothAdapter == null) {
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (bluetoothAdapter == null) {
                Logger.log(TAG, "start: BluetoothAdapter.getDefaultAdapter returned NULL");
                return false;
            }
        }

        boolean result = true;
        try {
            // A headset counts as connected only if the adapter is enabled and the HEADSET profile
            // reports CONNECTED; any throwable here, such as a missing permission, makes start()
            // fail.
            bluetoothHeadsetConnected = bluetoothAdapter.isEnabled() && BluetoothProfile.STATE_CONNECTED == bluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEADSET);
        }
        catch (Throwable e)
        {
            Logger.log(TAG, "Need bluetooth permission!");
            result = false;
        }
        return result;
    }

    private static String stateToString(int state)
    {
        switch (state)
        {
            case BluetoothProfile.STATE_CONNECTED: return "CONNECTED";
            case BluetoothProfile.STATE_CONNECTING: return "CONNECTING";
            case BluetoothProfile.STATE_DISCONNECTING: return "DISCONNECTING";
            case BluetoothProfile.STATE_DISCONNECTED: return "DISCONNECTED";
            default: return "unknown";
        }
    }


    /**
     * Only logs; receivers and the thread are released by stop(), not here.
     */
    void destroy() {
        Logger.log(TAG, "destroy");
    }

    protected native void nativeOnBluetoothHeadsetConnected(long pointer, boolean isBluetoothHeadsetConnected);

    boolean start() {
        if (started) {
            return true;
        }

        if (!prepare()) {
            return false;
        }

        if (handlerThread == null) {
            handlerThread = new HandlerThread(TAG);
            handlerThread.start();
        }
        // A fresh Handler is made on every start because stop() ends and discards the thread.
        notificationHandler = new Handler(handlerThread.getLooper());

        Logger.log(TAG, "start: bluetoothHeadsetConnected=" + bluetoothHeadsetConnected + ", started=" + started);

        // Only broadcasts from senders holding BLUETOOTH are delivered, and onReceive runs on the
        // handler thread rather than the caller's.
        context.registerReceiver(connectionChangeListener, connectionChangeFilter, Manifest.permission.BLUETOOTH, notificationHandler);
        context.registerReceiver(bluetoothAdapterStateListener, adapterChangeFilter, Manifest.permission.BLUETOOTH, notificationHandler);

        started = true;

        // notify native code of the initial headset state
        notificationHandler.post(new Runnable() {
            @Override
            public void run() {
                nativeOnBluetoothHeadsetConnected(nativePointer, bluetoothHeadsetConnected);
            }
        });

        return true;
    }

    void stop() {
        Logger.log(TAG, "stop");

        if (!started) {
            return;
        }

        // Drops the initial-state post if it has not run yet.
        notificationHandler.removeCallbacksAndMessages(null);

        // Cleared without notifying native code.
        bluetoothHeadsetConnected = false;
        context.unregisterReceiver(connectionChangeListener);
        context.unregisterReceiver(bluetoothAdapterStateListener);

        try {
            // quitSafely exists from API 18 and lets already-due messages finish; join then waits
            // for the thread, and any exception is only logged before the thread is dropped.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                handlerThread.quitSafely();
            } else handlerThread.quit();
            handlerThread.join();
        }
        catch (Throwable e)
        {
            Logger.log(TAG, "Failed to stop worker thread, exception=" + e.getMessage());
        }
        handlerThread = null;
        started = false;
    }
}
