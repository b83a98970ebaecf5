package com.renrero.next;

import android.app.Application;

import com.vk.api.base.ApiConfig;
import com.vk.core.util.AppContextHolder;
import com.vk.core.util.DeviceIdProvider;
import com.renrero.next.auth.AuthManager;
import com.renrero.next.im.ImEngineHolder;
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
        final String token = AuthManager.getCurrent().getAccessToken();
        ApiConfig.initialize(this, null, token, token, new AppApiSettings(this), DeviceIdProvider.getDeviceId(this),
                true, false, null, null, null, null, null, null);
        ImEngineHolder.initEngine(ImEngineHolder.buildEngineConfig(this));
        if (AuthManager.getCurrent().isAuthorized()) {
            ImEngineHolder.updateCredentials(token, AuthManager.getCurrent().getSecret());
        }
    }
}
