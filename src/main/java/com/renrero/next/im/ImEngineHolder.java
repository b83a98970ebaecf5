/*
 * Builds the IM engine's configuration from preferences, locale, auth state and the shared network
 * client, and holds one process-wide ImEngine. A caller builds a config with buildEngineConfig and
 * hands it to initEngine. initEngine creates the engine once and subscribes PollEventConsumer to
 * the event bus. getEngine, updateCredentials and PollEventConsumer read the static engine field,
 * so initEngine must run first. updateCredentials replaces only the credentials, rebuilding the
 * config from the engine's current environment on the UI thread.
 */
package com.renrero.next.im;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;

import com.vk.analytics.Analytics;
import com.vk.analytics.AnalyticsTracker;
import com.vk.analytics.eventtracking.VkTracker;
import com.vk.core.network.Network;
import com.vk.core.util.DeviceIdProvider;
import com.vk.core.util.UiThread2;
import com.vk.im.api.ApiCallContext;
import com.vk.im.api.ApiClientProvider;
import com.vk.im.api.ApiConfig;
import com.vk.im.log.LogLevel;
import com.vk.im.engine.EngineConfig;
import com.vk.im.engine.ImEngine;
import com.vk.im.engine.models.credentials.UserCredentials;
import com.vk.im.engine.utils.collection.IntArrayList;
import com.vk.im.ui.forward.ForwardManager;
import com.vk.im.ui.forward.ForwardState;
import com.vk.im.ui.stickers.StickerAnimationLoader;
import com.vk.reactive.EventBus;
import com.renrero.next.api.AuthApiProvider;
import com.renrero.next.auth.AuthManager;
import com.renrero.next.auth.AuthState;
import com.renrero.next.auth.AuthStateHolder;
import com.renrero.next.im.log.VkImLogger;
import com.renrero.next.im.scroll.TextCacheScrollHelper;

import java.io.File;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public final class ImEngineHolder {

    public static EngineConfig getConfig() {
        return config;
    }

    /**
     * Volatile so that threads reading through getConfig or getEngine see references published
     * inside the lock in initEngine.
     */
    private static volatile EngineConfig config;

    static volatile ImEngine engine;

    private static final Object lock = new Object();

    public static EngineConfig buildEngineConfig(final Context context) {
        Analytics.getTracker();

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Falls back to the default host when the preference has never been set.
        final String apiHost = prefs.getString("apiHost", "api.vk.com");

        final boolean debug = prefs.getBoolean("__dbg_api", false);

        final int userId = AuthManager.getInstance().getUserId();
        final String deviceId = DeviceIdProvider.getDeviceId(context);
        // Lowercased, and any code outside the eight listed falls back to "en"; for example "fr"
        // becomes "en", and an empty language also becomes "en".
        String language = Locale.getDefault().getLanguage();
        if (language == null || language.length() == 0)language = "en";
        language = language.toLowerCase();
        switch (language) {
            case "ru": case "uk": case "be": case "en": case "es":case "fi": case "de": case "it":
                break;
            default:language = "en";break;
        }

        final AuthState authState = AuthStateHolder.getState();

        // getClient asks Network for the IM client on every call instead of caching it.
        // updateClient applies the update to the current client and stores the result back, so
        // every user of CLIENT_IM sees the change.
        final ApiClientProvider clientProvider = new ApiClientProvider() {

            @NonNull
            @Override
            public final okhttp3.OkHttpClient getClient() {
                return Network.getInstance().getClient(Network.ClientType.CLIENT_IM);
            }

            @Override
            public final void updateClient(final ApiClientProvider.ClientUpdate update) {
                final OkHttpClient prev = Network.getInstance().peekClient(Network.ClientType.CLIENT_IM);
                final OkHttpClient next = update.apply(prev);
                Network.getInstance().setClient(Network.ClientType.CLIENT_IM, next);
            }
        };

        // Verbose logging when the debug preference is on or for one fixed user id; warnings only
        // otherwise.
        LogLevel logLevel = (debug || userId == 263906) ? LogLevel.VERBOSE : LogLevel.WARNING;
        // The request timeout is five minutes, which is 300000 ms.
        final ApiConfig apiConfig = new ApiConfig.Builder()
                .setContext(context)
                .setAppId(2274003)
                .setRetryCount(5)
                .setApiHost(apiHost)
                .setDeviceId(deviceId)
                .setLanguage(language)
                .setClientProvider(clientProvider)
                .setDebug(true)
                .setAuthApi(new AuthApiProvider(context, authState))
                .setLogger(new VkImLogger(logLevel, "ImApi"))
                .setTimeout(Network.DEFAULT_TIMEOUT_MS, TimeUnit.MILLISECONDS)
                .setRequestTimeout(TimeUnit.MINUTES.toMillis(5))
                .build();
        final ApiCallContext apiCallContext = new ApiCallContext(apiConfig);

        // Credentials start null and are supplied later by updateCredentials through changeConfig.
        // The cache TTL is 86400000 ms (24 hours) and the poll timeout is 7200000 ms (2 hours).
        EngineConfig.Builder builder = new EngineConfig.Builder()
                .setContext(context)
                .setDeviceId(deviceId)
                .setLanguage(language)
                .setDebug(true)
                .setEncrypted(false)
                .setCredentials((UserCredentials) null)
                .setDatabaseName("vkim.sqlite")
                .setCacheSize(30)
                .setThreadPoolSize(10)
                .setSyncDelay(750L)
                .setSessionTimeout(AnalyticsTracker.sessionTimeout(TimeUnit.MINUTES.toMillis(10)))
                .setCacheTtl(TimeUnit.HOURS.toMillis(24))
                .setIgnoredIds(IntArrayList.of(333))
                .setPollTimeout(TimeUnit.HOURS.toMillis(2))
                .setImageCompressor(new ImageCompressor(context))
                .setVideoConverter(new VideoConverter(context))
                .setStoryConverter(new StoryVideoConverter())
                .setStickerLoader(StickerAnimationLoader.INSTANCE)
                .setScrollHelper(new TextCacheScrollHelper())
                .setCacheDir(new File(Environment.getExternalStorageDirectory() + "/.vkontakte"))
                .setApiCallContext(apiCallContext)
                .setAnalyticsConfig(AnalyticsTracker.forUser(userId))
                .setTracker(VkTracker.INSTANCE);

        final VideoExperimentSettings vs = new VideoExperimentSettings();
        builder = builder.setVideoSettings(vs);
        return builder.build();
    }


    public static ImEngine getEngine() {
        return engine;
    }

    /**
     * The first call wins: a later call returns early or finds engine set inside the lock, and its
     * config is ignored. The config field is assigned only here.
     */
    public static synchronized void initEngine(final EngineConfig config) {
        if (engine != null) {
            return;
        }
        synchronized (lock) {
            if (engine == null) {
                ImEngineHolder.config = config;
                engine = new ImEngine(ImEngineHolder.config);
                // Subscribed once, together with engine creation, and the subscription is never
                // disposed here.
                EventBus.getBus()
                        .toObservable()
                        .subscribe(new PollEventConsumer());
            }
        }
    }

    public static void updateCredentials(@NonNull final String userToken, @NonNull final String deviceToken) {
        // The credentials are decided when the runnable runs, not when this method is called. An
        // unauthorized forward state yields null credentials, which clears them from the engine.
        final Runnable run = new Runnable() {
            @Override
            public final void run() {
                final ForwardState state = ForwardManager.getInstance().getState();
                final UserCredentials credentials;
                if (state.isAuthorized()) {
                    credentials = new UserCredentials(state.getUserId(), userToken, deviceToken);
                } else {
                    credentials = null;
                }
                EngineConfig newConfig = new EngineConfig.Builder()
                        .setConfig(ImEngineHolder.engine.getEnvironmentConfig())
                        .setCredentials(credentials)
                        .build();
                ImEngineHolder.engine.changeConfig(newConfig);
            }
        };
        // A delay of 0 posts the change to the UI thread to run as soon as possible.
        UiThread2.runOnUiThread(run, 0L);
    }
}
