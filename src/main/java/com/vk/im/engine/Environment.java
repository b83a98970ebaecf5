/*
 * Runs one EngineConfig: a lazily made StorageManager, a fixed thread pool for commands, a
 * background task manager, and an optional SyncController for the long poll. initialize opens the
 * database, sets up the pool and the background tasks, and marks the environment READY. shutdown
 * uses what initialize set up, so it needs initialize to have run first. shutdown stops the long
 * poll if it is running, stops typing, the background tasks and the pool, closes storage and marks
 * the environment SHUTDOWN. Every command passes through submitCommandDirect, which counts running
 * commands so the listener can learn when the long poll is idle. SyncDispatcher turns the long
 * poll thread's output into EventBus events. Several getters are aliases for one another.
 */
package com.vk.im.engine;

import com.vk.im.engine.internal.bg_tasks.BgTaskExecutor;
import com.vk.im.engine.internal.bg_tasks.BgTaskManager;
import com.vk.im.engine.internal.bg_tasks.BgTaskManagerImpl;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.vk.im.api.ApiCallContext;
import com.vk.im.engine.commands.Command2;
import com.vk.im.engine.events.EngineEvent;
import com.vk.im.engine.events.DialogSyncEvent;
import com.vk.im.engine.internal.ChangeNotifier;
import com.vk.im.engine.internal.sync.ChangeDispatcher;
import com.vk.im.engine.internal.sync.ChangeTracker;
import com.vk.im.engine.internal.sync.SyncController;
import com.vk.im.engine.internal.sync.SyncEvent;
import com.vk.im.engine.internal.typing.TypingManager;
import com.vk.im.engine.internal.EventBus;
import com.vk.im.engine.internal.storage.StorageManager;
import com.vk.im.engine.internal.storage_trigger_impl.StorageTriggers;
import com.vk.im.engine.models.Member;
import com.vk.im.engine.models.SyncState;
import com.vk.im.engine.models.credentials.UserCredentials;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * One start of the engine for one config: its storage, the pool its commands run on and the
 * state of its long poll. It is initialized once and shut down once, on the engine's thread.
 */
final class Environment implements ImEnvironment {

    @NonNull
    private final EngineConfig config;
    @NonNull
    private final ImEngine engine;
    /**
     * These fields are volatile because the long poll thread and the pool threads read them
     * alongside the engine's thread.
     */
    @Nullable
    private volatile SyncController syncController;
    @Nullable
    private volatile EnvironmentListener listener;
    @Nullable
    private volatile EventBus eventBus;
    private volatile LifecycleState lifecycleState = LifecycleState.IDLE;
    private volatile BgSyncState bgSyncState = BgSyncState.IDLE;
    private volatile SyncState syncState = SyncState.DISCONNECTED;
    /**
     * Counts commands inside submitCommandDirect, nested calls included. If command A runs command
     * B through runCommand, the count goes 1, 2, 1, 0, and the idle callback fires only at the
     * final 0.
     */
    private final AtomicInteger running = new AtomicInteger();
    private StorageManager storage;
    private final ChangeNotifier changeNotifier = new ChangeNotifier(this);
    private final TypingManager typingManager = new TypingManager(this);
    private ExecutorService pool;
    private BgTaskExecutor bgTaskExecutor;
    private BgTaskManager bgTaskManager;

    Environment(@NonNull EngineConfig config, @NonNull ImEngine engine) {
        this.config = config;
        this.engine = engine;
    }

    void setListener(@Nullable EnvironmentListener listener) {
        this.listener = listener;
    }

    void setEventBus(@Nullable EventBus eventBus) {
        this.eventBus = eventBus;
    }

    @Override
    public BgTaskManager getBgTaskManager() {
        return bgTaskManager;
    }

    @Override
    @NonNull
    public EngineConfig getConfig() {
        return config;
    }

    @Override
    public StorageManager getStorage() {
        // Made on first use. A config without credentials gets Member.empty() as the storage's
        // member.
        if (storage == null) {
            final UserCredentials credentials = config.getCredentials();
            storage = new StorageManager(config.getContext(), config.getStorageConfig(),
                    credentials == null ? Member.empty() : Member.ofUser(credentials.getUserId()),
                    StorageTriggers.INSTANCE);
        }
        return storage;
    }

    @Override
    public StorageManager getStorageManager() {
        return getStorage();
    }

    @Override
    public EventBus getEventBus() {
        return eventBus;
    }

    @Override
    public ApiCallContext getApiContext() {
        return config.getApiCallContext();
    }

    @Override
    public ApiCallContext getApiManager() {
        return getApiContext();
    }

    @Override
    public ChangeNotifier getChangeNotifier() {
        return changeNotifier;
    }

    @Override
    public ChangeNotifier getEventNotifier() {
        return changeNotifier;
    }

    @Override
    public long getCacheLifetime() {
        return config.getCacheTtl();
    }

    @Override
    public void emitEvent(Object changer, EngineEvent event) {
        post(changer, event);
    }

    @Override
    public UserCredentials getAccount() {
        return config.getCredentials();
    }

    @Override
    public int getUserId() {
        final UserCredentials credentials = config.getCredentials();
        return credentials == null ? 0 : credentials.getUserId();
    }

    @Override
    public TypingManager getComposingManager() {
        return typingManager;
    }

    @Override
    public void post(Object changer, EngineEvent event) {
        final EventBus bus = eventBus;
        if (bus != null) {
            bus.dispatch(changer, event);
        }
    }

    boolean hasValidCredentials() {
        final UserCredentials credentials = config.getCredentials();
        return credentials != null && credentials.isValid();
    }

    boolean isInitialized() {
        return lifecycleState == LifecycleState.READY;
    }

    LifecycleState getLifecycleState() {
        return lifecycleState;
    }

    BgSyncState getBgSyncState() {
        return bgSyncState;
    }

    SyncState getSyncState() {
        return syncState;
    }

    /**
     * No command is running
     */
    boolean isIdle() {
        return running.get() == 0;
    }

    boolean isSyncInProgress() {
        final SyncController sync = syncController;
        // True while the state is CONNECTING or REFRESHING, and also while a live controller
        // reports that it is working.
        return syncState == SyncState.CONNECTING || syncState == SyncState.REFRESHING || (sync != null && sync.isWorking());
    }

    void initialize() {
        // Forces the database open during initialize rather than leaving it to the first command.
        getStorage().getDatabase();
        // A configured size of 0, which is the Builder's default, still gives one thread.
        pool = Executors.newFixedThreadPool(Math.max(1, config.getThreadPoolSize()));
        bgTaskExecutor = new BgTaskExecutor(this);
        // The manager's busy callback is given a lambda that does nothing.
        bgTaskManager = new BgTaskManagerImpl(this, bgTaskExecutor, busy -> { });
        bgTaskManager.start();
        bgTaskManager.restore();
        lifecycleState = LifecycleState.READY;
    }

    void shutdown() throws InterruptedException {
        // The long poll is stopped first, while the pool and storage it may use are still open.
        if (bgSyncState != BgSyncState.IDLE) {
            stopLongPoll();
        }
        typingManager.clear();
        bgTaskManager.stop();
        bgTaskExecutor.terminate();
        pool.shutdownNow();
        // Waits up to syncDelay plus one second; for example, a syncDelay of 2000 gives 3000 ms.
        // The result is not checked, and storage is closed after the wait either way.
        pool.awaitTermination(config.getSyncDelay() + 1000L, TimeUnit.MILLISECONDS);
        storage.close();
        lifecycleState = LifecycleState.SHUTDOWN;
    }

    /**
     * Starts the long poll's thread, which keeps the storage up to date with the server
     */
    void startLongPoll(String reason) {
        // The states are set before the controller exists, so readers see LAUNCHING and CONNECTING
        // while start runs. ACTIVE is set only after start returns.
        bgSyncState = BgSyncState.LAUNCHING;
        syncState = SyncState.CONNECTING;
        final SyncController sync = new SyncController(engine, new SyncDispatcher());
        sync.start(reason);
        syncController = sync;
        bgSyncState = BgSyncState.ACTIVE;
        final EnvironmentListener l = listener;
        if (l != null) {
            l.onLongPollResume();
        }
    }

    void stopLongPoll() throws InterruptedException {
        final SyncController sync = syncController;
        // The field is cleared before stopping, and the controller is stopped only if it reports
        // that it was started. Both states are then reset whatever the controller's state was.
        syncController = null;
        if (sync != null && sync.isStarted()) {
            sync.stop();
        }
        bgSyncState = BgSyncState.IDLE;
        syncState = SyncState.DISCONNECTED;
    }

    @Override
    public <V> Future<V> submit(final Command2<V> command) {
        // Runs on the pool with a null changer. An exception thrown by the command is held in the
        // returned Future rather than thrown here.
        return pool.submit(() -> submitCommandDirect(null, command));
    }

    @Override
    public <V> V runCommand(Object changer, Command2<V> command) throws Exception {
        return submitCommandDirect(changer, command);
    }

    @Override
    public <V> V submit(Object changer, Command2<V> command) throws Exception {
        return submitCommandDirect(changer, command);
    }

    @Override
    public <V> V submitCommandDirect(Object changer, Command2<V> command) throws Exception {
        // Incremented before execute and decremented in finally, so the count stays right when a
        // command throws.
        running.incrementAndGet();
        try {
            return command.execute(this);
        } finally {
            // The listener hears onLongPollIdle only when the last running command ends while the
            // long poll is ACTIVE.
            if (running.decrementAndGet() == 0 && bgSyncState == BgSyncState.ACTIVE) {
                final EnvironmentListener l = listener;
                if (l != null) {
                    l.onLongPollIdle();
                }
            }
        }
    }

    /**
     * Turns what the long poll's thread tells into the engine's events
     */
    private final class SyncDispatcher extends ChangeDispatcher {
        @Override
        protected void handleChange(ChangeTracker tracker) {
            try {
                final EventBus bus = eventBus;
                if (bus != null) {
                    // Exceptions are logged to the tracker and swallowed, so a failing change
                    // never reaches the long poll's thread.
                    bus.dispatchAll(this, tracker.collectEvents(engine, null));
                }
            } catch (Exception e) {
                com.vk.analytics.eventtracking.VkTracker.INSTANCE.logException(e);
            }
        }

        @Override
        protected void handleEvent(SyncEvent event) {
            // An event is posted only when the state changes, so a state equal to the current one
            // posts nothing.
            if (syncState != event.getState()) {
                syncState = event.getState();
                post(this, new DialogSyncEvent(syncState));
            }
        }
    }
}
