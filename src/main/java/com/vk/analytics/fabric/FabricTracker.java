/*
 * Sends app analytics to Fabric through the shared EventListener contract, using a single shared
 * instance. initialize registers Crashlytics with the Application, and the Answers and Crashlytics
 * calls below expect Fabric to have been started this way. logEvent turns each Event into an
 * Answers custom event. updateParams copies the user id and name from a parameter Bundle onto
 * crash reports. logException records a caught throwable, and the lifecycle, memory and account
 * hooks do nothing here.
 */
package com.vk.analytics.fabric;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.vk.analytics.eventtracking.Event;
import com.vk.analytics.eventtracking.EventListener;

import io.fabric.sdk.android.Fabric;
import io.fabric.sdk.android.Kit;

import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class FabricTracker implements EventListener {
    
    public static final FabricTracker INSTANCE = new FabricTracker();
    
    private FabricTracker() {}
    
    @Override
    public final String getName() {
        return "FabricTracker";
    }

    @Override
    public final void initialize(Application application, Bundle bundle, Function0<Unit> callback) {
        Fabric.with((Context) application, (Kit) new Crashlytics());
        // The callback runs synchronously, on the caller's thread, as soon as Fabric.with returns.
        callback.invoke();
    }

    @Override
    public final void logEvent(Event event) {
        Answers instance = Answers.getInstance();
        CustomEvent customEvent = new CustomEvent(event.getName());
        // Every event parameter becomes a custom attribute under the same key.
        for (Map.Entry<String, Object> entry : event.getParams().entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            // Number values keep their numeric type. Any other value is stored as its toString
            // text, so a Boolean true becomes the string "true".
            if (value instanceof Number) {
                customEvent.putCustomAttribute(key, (Number) value);
            } else {
                customEvent.putCustomAttribute(key, value.toString());
            }
        }
        instance.logCustom(customEvent);
    }

    @Override
    public final void updateParams(Bundle bundle) {
        // The containsKey checks keep absent keys from resetting the user. Without them, getInt
        // would return 0 for a missing id. A bundle from ParamsBuilder.locationBundle has neither
        // key, so it changes nothing here.
        if (bundle.containsKey("USER_ID")) {
            // The int id is converted to its decimal string, so 42 becomes "42".
            Crashlytics.setUserIdentifier(String.valueOf(bundle.getInt("USER_ID")));
        }
        if (bundle.containsKey("USER_NAME")) {
            Crashlytics.setUserName(bundle.getString("USER_NAME"));
        }
    }

    @Override
    public final void logException(Throwable throwable) {
        Crashlytics.logException(throwable);
    }

    /**
     * This tracker ignores lifecycle, memory and account callbacks.
     */
    @Override
    public final void onActivityResumed(Activity activity) {
    }

    @Override
    public final void onActivityPaused(Activity activity) {
    }

    @Override
    public final void onRegistration(int userId) {
    }

    @Override
    public final void onLogin(int userId) {
    }

    @Override
    public final void onLogout() {
    }

    public final void onActivityCreated(Activity activity) {
    }

    public final void onActivityDestroyed(Activity activity) {
    }

    public final void onLowMemory() {
    }

    public final void onRunningTrimLevel(int i) {
    }

    public final void onTrimMemory(int i) {
    }
}
