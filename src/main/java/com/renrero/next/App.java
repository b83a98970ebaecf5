/*
 * Builds the app-wide state in onCreate, before any activity runs. First come the context holder,
 * activity tracking, navigation, headset, crash handler and bridge. Then the API config gets the
 * stored account's token, followed by the image loader and the messaging engine. The engine is
 * built before it is given credentials, and credentials are given only for a signed-in account.
 */
package com.renrero.next;

import android.app.Application;

import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImageTranscoderType;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.vk.api.base.ApiConfig;
import com.vk.core.util.AppContextHolder;
import com.vk.core.util.DeviceIdProvider;
import com.vk.imageloader.ImageLoaderManager;
import com.vk.imageloader.NetworkFetchProducer;
import com.renrero.next.auth.AuthManager;
import com.renrero.next.im.DialogsFilterStorage;
import com.renrero.next.im.ImEngineHolder;
import com.vk.pushes.PushBridgeHolder;
import com.vk.pushes.PushDelegate;
import com.renrero.next.utils.CrashHandler;
import com.vk.common.CurrentActivityHolder;
import com.vk.lifecycle.ActivityTracker;
import com.vk.im.ui.forward.UiProviders;
import com.vk.music.headset.HeadsetManager;
import com.vk.navigation.DefaultNavigationConfig;
import com.vk.navigation.NavigationBuilder;
import com.renrero.next.im.bridge.ImUiProvider;
import com.vk.stats.AppUseTime;

import unnamed.SOVABridge;

/**
 * The app's Application class: sets up what the start reads before MainActivity runs.
 */
public class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, because the static helpers that read AppContextHolder.context (AppInfo,
        // ContactsSyncAdapterService, CountersNotifier) would get null if called before this line.
        AppContextHolder.context = this;
        ActivityTracker.registerCallbacks(this);
        NavigationBuilder.Companion.setDelegate(DefaultNavigationConfig.INSTANCE);
        HeadsetManager.INSTANCE.init(this);
        CurrentActivityHolder.addLifecycleListener(AppUseTime.getInstance());
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler());
        SOVABridge.setInstance(this);
        // Read once here and passed as both token arguments. The same value is later handed to the
        // messaging engine, so a sign-in after start is not seen by this code.
        final String token = AuthManager.getCurrent().getAccessToken();
        ApiConfig.initialize(this, null, token, token, new AppApiSettings(this), DeviceIdProvider.getDeviceId(this),
                true, false, null, null, null, null, null, null);
        // Images come through the app's HTTP client; their bytes are kept and resized in Java, the app ships no native
        // image libraries.
        ImageLoaderManager.INSTANCE.init(this, ImagePipelineConfig.newBuilder(this)
                .setNetworkFetcher(new NetworkFetchProducer())
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .setImageTranscoderType(ImageTranscoderType.JAVA_TRANSCODER)
                .build());
        DialogsFilterStorage.init(this);
        ImEngineHolder.initEngine(ImEngineHolder.buildEngineConfig(this));
        PushBridgeHolder.set(PushDelegate.INSTANCE);
        UiProviders.set(ImUiProvider.INSTANCE);
        // Only a signed-in account gives its token and secret to the messaging engine, and that
        // engine is built a few lines above, so the order of these calls must stay.
        if (AuthManager.getCurrent().isAuthorized()) {
            ImEngineHolder.updateCredentials(token, AuthManager.getCurrent().getSecret());
        }
    }
}
