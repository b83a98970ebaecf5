package com.renrero.next;

import android.app.Application;

import com.vk.core.util.AppContextHolder;
import com.renrero.next.utils.CrashHandler;
import com.vk.lifecycle.ActivityTracker;

import unnamed.SOVABridge;

/**
 * The app's Application class: sets up what the start reads before MainActivity runs.
 */
public class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AppContextHolder.context = this;
        ActivityTracker.registerCallbacks(this);
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler());
        SOVABridge.setInstance(this);
    }
}
