/*
 * Tracks whether an IM session restore is pending, and opens the dialogs screen without animation.
 * scheduleRestore submits RestoreTask to the background executor, and that task recomputes
 * restorePending from the debug preference and canRestore. scheduleRestore runs each time an
 * activity comes to the foreground, but only after registerActivityCallbacks has been called. The
 * broadcast receiver also calls it.
 */
package com.renrero.next.im.bridge.contentprovider;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.vk.core.concurrent.ExecutorHolder;
import com.vk.core.preference.Preference;
import com.vk.im.ui.bridges.ImActivities;
import com.vk.lifecycle.ActivityTracker;
import com.vk.pushes.PushBridge;
import com.vk.pushes.PushBridgeHolder;

public final class ImSessionManager {
    public static final ImSessionManager INSTANCE = new ImSessionManager();
    /**
     * Volatile because RestoreTask writes it on a background thread while isRestorePending may be
     * read from other threads.
     */
    private static volatile boolean restorePending;

    private ImSessionManager() {
    }

    public static void openDialogs(Context context) {
        ComponentName componentName = ImActivities.Companion.getDialogsComponent();
        Intent intent = new Intent("com.vk.im.ACTION_DIALOGS");
        intent.setComponent(componentName);
        intent.putExtra("no_animation", true);
        context.startActivity(intent);
        // Only an Activity context can override its transition; passing 0, 0 together with the
        // no_animation extra suppresses the open animation.
        Activity activity = (Activity) (!(context instanceof Activity) ? null : context);
        if (activity != null) {
            activity.overridePendingTransition(0, 0);
        }
    }

    public static final void setRestorePending(ImSessionManager instance, boolean value) {
        restorePending = value;
    }

    public static boolean isRestorePending() {
        return restorePending;
    }

    public static final boolean isDebugOpenEnabled(ImSessionManager instance) {
        // Defaults to true when the preference has never been set.
        return Preference.getDefaultPrefs().getBoolean("__dbg_open_vkme", true);
    }

    public static void registerActivityCallbacks() {
        ActivityTracker.addListener(new ActivityTracker.LifecycleListener() {
            @Override
            public final void onAllDestroyed() {
            }

            @Override
            public final void onForeground(Activity activity) {
                scheduleRestore();
            }

            @Override
            public final void onBackground() {
            }
        });
    }

    public static final boolean canRestore(ImSessionManager instance) {
        PushBridge current = PushBridgeHolder.get();
        // Both conditions must hold: the push side is authorized, and its user id is the one
        // ImStateReader reports as current.
        return current.isAuthorized() && ImStateReader.isCurrentUser(current.getUserId());
    }

    public static void scheduleRestore() {
        ExecutorHolder.BackgroundExecutor.submit(RestoreTask.INSTANCE);
    }
}
