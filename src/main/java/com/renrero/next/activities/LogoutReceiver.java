/*
 * Lets an activity close itself when the logout broadcast arrives. register creates a receiver
 * that holds the activity weakly and registers it on the application context under a permission.
 * performLogout clears account state and sends that broadcast, and each live receiver answers by
 * finishing its activity with RESULT_CANCELED. A receiver stays registered until unregister runs,
 * called either by its owner or by onReceive once the activity is gone.
 */
package com.renrero.next.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.annotation.NonNull;

import com.vk.core.util.AppContextHolder;
import com.vk.pushes.PushBridgeHolder;
import com.vk.pushes.PushSubscriber;
import com.renrero.next.auth.AuthManager;
import com.renrero.next.data.Friends;
import com.renrero.next.data.Groups;
import com.renrero.next.im.bridge.broadcasts.ImBroadcastReceiver;
import com.renrero.next.utils.L;

import java.lang.ref.WeakReference;

public class LogoutReceiver extends BroadcastReceiver{

    /**
     * Held weakly because the application context keeps the registered receiver alive, and a
     * strong reference would keep a finished activity in memory until unregister.
     */
    @NonNull
    final WeakReference<Activity> activityRef;

    @NonNull
    public static LogoutReceiver register(Activity activity){
        LogoutReceiver receiver = new LogoutReceiver(activity);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.vkontakte.android.LOGOUT");
        // The permission argument lets only senders holding it reach this receiver;
        // sendLogoutBroadcast uses the same action and permission.
        AppContextHolder.context.registerReceiver(receiver, filter, "com.renrero.next.permission.ACCESS_DATA", null);
        return receiver;
    }

    private LogoutReceiver(Activity activity){
        super();
        activityRef = new WeakReference<>(activity);
    }

    public static void sendLogoutBroadcast() {
        AppContextHolder.context.sendBroadcast(new Intent("com.vkontakte.android.LOGOUT"), "com.renrero.next.permission.ACCESS_DATA");
    }

    /**
     * Signs the account out, forgets its friends and communities (the next account loads its own), drops the device's
     * push registration (asked for with the account's own token), tells the IM session and closes every screen
     * registered for the logout broadcast.
     */
    public static void performLogout() {
        // The push token and secret are read here, before AuthManager.logout runs on the next
        // line.
        PushSubscriber.unregisterAsync(PushBridgeHolder.get().getAccessToken(), PushBridgeHolder.get().getSecret());
        AuthManager.logout();
        Friends.reset();
        Groups.reset();
        sendLogoutBroadcast();
        // setClass makes this an explicit broadcast, delivered only to ImBroadcastReceiver.
        AppContextHolder.context.sendBroadcast(new Intent("com.vk.im.ACTION_LOGOUT").setClass(AppContextHolder.context, ImBroadcastReceiver.class));
    }

    public final void unregister(){
        try{
            // Android throws IllegalArgumentException for a receiver that is not registered, so a
            // second call only logs.
            AppContextHolder.context.unregisterReceiver(this);
        }catch (Exception e){
            L.d(e);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Activity activity = activityRef.get();
        // Once the activity has been collected, the next delivery removes the receiver instead of
        // acting on it.
        if(activity == null)
            unregister();
        else if ("com.vkontakte.android.LOGOUT".equals(intent.getAction())) {
            activity.setResult(Activity.RESULT_CANCELED);
            activity.finish();
        }
    }
}
