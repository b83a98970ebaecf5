/*
 * Holds an engine's settings as an immutable value, built through Builder. Builder.setConfig
 * copies an existing config so that a few settings can be changed. The constructor copies each
 * Builder field one by one, and values() lists the same fields in a fixed order so that equals and
 * hashCode compare and hash them all at once. A few getters return fixed numbers that are not
 * stored, so they never affect equality. getStorageConfig and getUploadSettings derive their
 * results from stored fields on each call, and toString shows only the user id and the database
 * name.
 */
package com.vk.im.engine;

import android.content.Context;

import com.vk.im.api.ApiCallContext;
import com.vk.im.api.ApiClientProvider;
import com.vk.im.engine.internal.scroll.ScrollListener;
import com.vk.im.engine.internal.stickers.EngineCallback;
import com.vk.im.engine.models.ConvertStrategy;
import com.vk.im.engine.models.VideoConverter;
import com.vk.im.engine.models.VideoSettingsProvider;
import com.vk.im.engine.models.credentials.UserCredentials;
import com.vk.im.engine.utils.collection.IntList;

import java.io.File;
import java.util.Arrays;

/**
 * Settings an engine is started with. Two configs are equal when all their settings are; a changed
 * config restarts the engine.
 */
public final class EngineConfig {
    /**
     * Every field below is also listed in values() and so takes part in equals and hashCode. A
     * field added here must be added there too, or two configs that differ only in that field
     * would compare equal.
     */
    private final Context context;
    private final String deviceId;
    private final String language;
    private final boolean debug;
    private final boolean encrypted;
    private final UserCredentials credentials;
    private final String databaseName;
    private final int cacheSize;
    private final int threadPoolSize;
    private final long syncDelay;
    private final long sessionTimeout;
    private final long cacheTtl;
    /**
     * The list given to the Builder is stored by reference, so changing it after build changes
     * this config's equality and hash as well.
     */
    private final IntList ignoredIds;
    private final long pollTimeout;
    private final ConvertStrategy imageCompressor;
    private final ConvertStrategy videoConverter;
    private final VideoConverter storyConverter;
    private final EngineCallback stickerLoader;
    private final ScrollListener scrollHelper;
    private final File cacheDir;
    private final ApiCallContext apiCallContext;
    /**
     * Both are typed Object and are compared only through their own equals.
     */
    private final Object analyticsConfig;
    private final Object tracker;
    private final VideoSettingsProvider videoSettings;

    /**
     * Copies each Builder field, so the Builder can be changed or reused afterwards without
     * affecting this config.
     */
    private EngineConfig(Builder b) {
        context = b.context;
        deviceId = b.deviceId;
        language = b.language;
        debug = b.debug;
        encrypted = b.encrypted;
        credentials = b.credentials;
        databaseName = b.databaseName;
        cacheSize = b.cacheSize;
        threadPoolSize = b.threadPoolSize;
        syncDelay = b.syncDelay;
        sessionTimeout = b.sessionTimeout;
        cacheTtl = b.cacheTtl;
        ignoredIds = b.ignoredIds;
        pollTimeout = b.pollTimeout;
        imageCompressor = b.imageCompressor;
        videoConverter = b.videoConverter;
        storyConverter = b.storyConverter;
        stickerLoader = b.stickerLoader;
        scrollHelper = b.scrollHelper;
        cacheDir = b.cacheDir;
        apiCallContext = b.apiCallContext;
        analyticsConfig = b.analyticsConfig;
        tracker = b.tracker;
        videoSettings = b.videoSettings;
    }

    public Context getContext() {
        return context;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getLanguage() {
        return language;
    }

    public boolean isDebug() {
        return debug;
    }

    /**
     * Whether the direct share offers a post to the user's own wall; the share screen (SendActivity) only sends to
     * a dialog, so it does not.
     */
    public boolean isWallShareEnabled() {
        // A constant that is not stored, so it is absent from values() and never affects equality.
        return false;
    }

    public boolean isEncrypted() {
        return encrypted;
    }

    public UserCredentials getCredentials() {
        return credentials;
    }

    public String getDatabaseName() {
        return databaseName;
    }

    /**
     * How many dialogs a page of the dialog list holds
     */
    public int getDialogsPageSize() {
        // A fixed size rather than a setting, and it is not part of equality.
        return 20;
    }

    public int getCacheSize() {
        return cacheSize;
    }

    public int getThreadPoolSize() {
        return threadPoolSize;
    }

    public long getSyncDelay() {
        return syncDelay;
    }

    public long getSessionTimeout() {
        return sessionTimeout;
    }

    public long getCacheTtl() {
        return cacheTtl;
    }

    public IntList getIgnoredIds() {
        return ignoredIds;
    }

    public long getPollTimeout() {
        return pollTimeout;
    }

    public ConvertStrategy getImageCompressor() {
        return imageCompressor;
    }

    public ConvertStrategy getVideoConverter() {
        return videoConverter;
    }

    public VideoConverter getStoryConverter() {
        return storyConverter;
    }

    /**
     * The longest text a message may have, as the API takes it.
     */
    public int getMaxMsgLength() {
        // A constant that is absent from values(), so two configs never differ by it.
        return 4096;
    }

    public EngineCallback getStickerLoader() {
        return stickerLoader;
    }

    public ScrollListener getScrollHelper() {
        return scrollHelper;
    }

    public File getCacheDir() {
        return cacheDir;
    }

    /**
     * The HTTP client attach uploads go through: the API client's, if the app gave one
     */
    public ApiClientProvider getUploadSettings() {
        // Null when no ApiCallContext was given. Otherwise it is the client provider of that
        // context's config.
        return apiCallContext == null ? null : apiCallContext.getConfig().getClientProvider();
    }

    public ApiCallContext getApiCallContext() {
        return apiCallContext;
    }

    public Object getAnalyticsConfig() {
        return analyticsConfig;
    }

    public Object getTracker() {
        return tracker;
    }

    public VideoSettingsProvider getVideoSettings() {
        return videoSettings;
    }

    /**
     * Where and how the engine keeps its data
     */
    public StorageConfig getStorageConfig() {
        // A new StorageConfig is made on each call. StorageConfig has no equals of its own, so
        // compare its fields rather than two returned objects.
        return new StorageConfig(databaseName, encrypted);
    }

    /**
     * The primitives are boxed here, and Arrays.equals calls equals on each element, so equal
     * numbers compare equal. For example, configs that differ only in sessionTimeout (1000 versus
     * 2000) end up unequal at that slot.
     */
    private Object[] values() {
        return new Object[]{context, deviceId, language, debug, encrypted, credentials, databaseName, cacheSize, threadPoolSize, syncDelay, sessionTimeout, cacheTtl, ignoredIds, pollTimeout, imageCompressor, videoConverter, storyConverter, stickerLoader, scrollHelper, cacheDir, apiCallContext, analyticsConfig, tracker, videoSettings};
    }

    @Override
    public boolean equals(Object o) {
        // The reference check comes first. instanceof is false for null, so equals(null) returns
        // false.
        return this == o || o instanceof EngineConfig && Arrays.equals(values(), ((EngineConfig) o).values());
    }

    @Override
    public int hashCode() {
        // Hashes the same array that equals compares, which keeps the two consistent. The hash can
        // still change if a mutable field such as ignoredIds changes.
        return Arrays.hashCode(values());
    }

    @Override
    public String toString() {
        // Credentials and all other fields are left out. For example, user 42 with database
        // "im.db" prints "EngineConfig(userId=42, db=im.db)", and a config without credentials
        // prints userId=0.
        return "EngineConfig(userId=" + (credentials == null ? 0 : credentials.getUserId()) + ", db=" + databaseName + ")";
    }

    /**
     * The name of the engine's database and whether it is encrypted
     */
    public static final class StorageConfig {
        /**
         * The two fields come from the enclosing config when getStorageConfig is called.
         */
        private final String databaseName;
        private final boolean encrypted;

        public StorageConfig(String databaseName, boolean encrypted) {
            this.databaseName = databaseName;
            this.encrypted = encrypted;
        }

        public String getDatabaseName() {
            return databaseName;
        }

        public boolean isEncrypted() {
            return encrypted;
        }
    }

    /**
     * Unset fields keep Java defaults: null, false and 0. Environment turns a thread pool size of
     * 0 into one thread. A sync delay of 0 leaves its shutdown wait at 1000 ms.
     */
    public static final class Builder {
        private Context context;
        private String deviceId;
        private String language;
        private boolean debug;
        private boolean encrypted;
        private UserCredentials credentials;
        private String databaseName;
        private int cacheSize;
        private int threadPoolSize;
        private long syncDelay;
        private long sessionTimeout;
        private long cacheTtl;
        private IntList ignoredIds;
        private long pollTimeout;
        private ConvertStrategy imageCompressor;
        private ConvertStrategy videoConverter;
        private VideoConverter storyConverter;
        private EngineCallback stickerLoader;
        private ScrollListener scrollHelper;
        private File cacheDir;
        private ApiCallContext apiCallContext;
        private Object analyticsConfig;
        private Object tracker;
        private VideoSettingsProvider videoSettings;

        /**
         * Starts from all the settings of config
         */
        public Builder setConfig(EngineConfig config) {
            // Copies every field, and setters called afterwards override single values. For
            // example, setConfig(c).setDebug(true).build() differs from c only in debug, and so it
            // is not equal to c.
            context = config.context;
            deviceId = config.deviceId;
            language = config.language;
            debug = config.debug;
            encrypted = config.encrypted;
            credentials = config.credentials;
            databaseName = config.databaseName;
            cacheSize = config.cacheSize;
            threadPoolSize = config.threadPoolSize;
            syncDelay = config.syncDelay;
            sessionTimeout = config.sessionTimeout;
            cacheTtl = config.cacheTtl;
            ignoredIds = config.ignoredIds;
            pollTimeout = config.pollTimeout;
            imageCompressor = config.imageCompressor;
            videoConverter = config.videoConverter;
            storyConverter = config.storyConverter;
            stickerLoader = config.stickerLoader;
            scrollHelper = config.scrollHelper;
            cacheDir = config.cacheDir;
            apiCallContext = config.apiCallContext;
            analyticsConfig = config.analyticsConfig;
            tracker = config.tracker;
            videoSettings = config.videoSettings;
            return this;
        }

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder setDeviceId(String deviceId) {
            this.deviceId = deviceId;
            return this;
        }

        public Builder setLanguage(String language) {
            this.language = language;
            return this;
        }

        public Builder setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public Builder setEncrypted(boolean encrypted) {
            this.encrypted = encrypted;
            return this;
        }

        public Builder setCredentials(UserCredentials credentials) {
            this.credentials = credentials;
            return this;
        }

        public Builder setDatabaseName(String databaseName) {
            this.databaseName = databaseName;
            return this;
        }

        public Builder setCacheSize(int cacheSize) {
            this.cacheSize = cacheSize;
            return this;
        }

        public Builder setThreadPoolSize(int threadPoolSize) {
            this.threadPoolSize = threadPoolSize;
            return this;
        }

        public Builder setSyncDelay(long syncDelay) {
            this.syncDelay = syncDelay;
            return this;
        }

        public Builder setSessionTimeout(long sessionTimeout) {
            this.sessionTimeout = sessionTimeout;
            return this;
        }

        public Builder setCacheTtl(long cacheTtl) {
            this.cacheTtl = cacheTtl;
            return this;
        }

        public Builder setIgnoredIds(IntList ignoredIds) {
            this.ignoredIds = ignoredIds;
            return this;
        }

        public Builder setPollTimeout(long pollTimeout) {
            this.pollTimeout = pollTimeout;
            return this;
        }

        public Builder setImageCompressor(ConvertStrategy imageCompressor) {
            this.imageCompressor = imageCompressor;
            return this;
        }

        public Builder setVideoConverter(ConvertStrategy videoConverter) {
            this.videoConverter = videoConverter;
            return this;
        }

        public Builder setStoryConverter(VideoConverter storyConverter) {
            this.storyConverter = storyConverter;
            return this;
        }

        public Builder setStickerLoader(EngineCallback stickerLoader) {
            this.stickerLoader = stickerLoader;
            return this;
        }

        public Builder setScrollHelper(ScrollListener scrollHelper) {
            this.scrollHelper = scrollHelper;
            return this;
        }

        public Builder setCacheDir(File cacheDir) {
            this.cacheDir = cacheDir;
            return this;
        }

        public Builder setApiCallContext(ApiCallContext apiCallContext) {
            this.apiCallContext = apiCallContext;
            return this;
        }

        public Builder setAnalyticsConfig(Object analyticsConfig) {
            this.analyticsConfig = analyticsConfig;
            return this;
        }

        public Builder setTracker(Object tracker) {
            this.tracker = tracker;
            return this;
        }

        public Builder setVideoSettings(VideoSettingsProvider videoSettings) {
            this.videoSettings = videoSettings;
            return this;
        }

        /**
         * Each call makes a new config from the Builder's current values, and the Builder keeps
         * those values.
         */
        public EngineConfig build() {
            return new EngineConfig(this);
        }
    }
}
