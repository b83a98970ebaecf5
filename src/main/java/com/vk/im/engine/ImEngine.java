/*
 * Runs commands and lifecycle work for a messaging engine around one current Environment, putting
 * init, shutdown, cache clearing and long poll start or stop onto a single low-priority background
 * thread. Public execute methods all go through the private submitCommand, which sends a command
 * straight to the environment once its EnvironmentState is started, queues it behind a
 * CommandFuture placeholder while it is starting, and fails it at once while it is restarting.
 * changeConfig, clearCache and handleLogout replace environment and state together under the
 * engine lock, so each Environment is paired with its own EnvironmentState. The Rx wrappers block
 * on the future on the ImExecutors scheduler and deliver on the Android main thread. Deferred long
 * poll stops are coordinated through the longPollRequested flag and EngineListener callbacks.
 */
package com.vk.im.engine;

import android.support.annotation.GuardedBy;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import com.vk.analytics.eventtracking.VkTracker;
import com.vk.core.network.ServerTimeDiff;
import com.vk.im.api.utils.NetworkBroadcastReceiver;
import com.vk.im.engine.commands.Command2;
import com.vk.im.engine.concurrent.ImExecutors;
import com.vk.im.engine.events.EngineEvent;
import com.vk.im.engine.events.SyncEvent;
import com.vk.im.engine.exceptions.ImEngineException;
import com.vk.im.engine.internal.EventBus;
import com.vk.im.engine.internal.futures.FailedFuture;
import com.vk.im.engine.internal.futures.FutureUtils;
import com.vk.im.engine.internal.storage.StorageManager;
import com.vk.im.engine.internal.storage_trigger_impl.StorageTriggers;
import com.vk.im.engine.models.Member;
import com.vk.im.engine.models.SyncState;
import com.vk.im.engine.models.credentials.UserCredentials;
import com.vk.im.log.LogFactory;
import com.vk.im.log.Logger;
import com.vk.lifecycle.ActivityTracker;

import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import io.reactivex.CompletableOnSubscribe;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;

import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Background engine that runs IM commands requests to VK IM.
 */
public final class ImEngine
{
    /**
     * Static because logDebug and the nested tasks share it.
     */
    private final static Logger LOG = LogFactory.getLogger("ImEngine");

    // Lock on these state objects for synchronized methods.
    private final Object lock = new Object();

    // Single-threaded executor any engine work must be done here.
    private final ExecutorService executor = Executors.newSingleThreadExecutor(new EngineThreadFactory());

    /**
     * Fixed at construction: getSession reads it, and stopEnvironment builds the replacement idle
     * Environment from it, not from the last config given to changeConfig.
     */
    @NonNull
    private final EngineConfig config;

    /**
     * Replaced with a fresh object in startEnvironment and stopEnvironment, so pending commands
     * are tied to one environment generation; volatile so reads outside the lock see the newest
     * reference.
     */
    @NonNull
    private volatile EnvironmentState state = new EnvironmentState();
    /**
     * Replaced on every start and stop; tasks capture the instance current at submit time, so they
     * keep working on that one even after the field moves on.
     */
    @GuardedBy("mIntegrityLock")
    @NonNull
    private volatile Environment environment;

    /**
     * Written by submitStartLongPoll and read only for the log line when a start request is
     * ignored.
     */
    @Nullable
    private volatile StartCause startCause = null;
    /**
     * Written by submitStopLongPoll and replayed by EngineListener and restartAndSubmit when a
     * deferred stop is finally submitted.
     */
    @Nullable
    private volatile StopCause stopCause = null;
    /**
     * When true, EngineListener submits a long poll stop at the next idle or resume callback and
     * resets it to false; the start and stop methods decide when it is set.
     */
    private volatile boolean longPollRequested = false;

    /**
     * Outlives restarts: each started environment is attached to it, so observeEvents subscribers
     * keep receiving events across config changes.
     */
    private final EventBus eventBus = new EventBus();
    /**
     * One listener instance is attached in startEnvironment and detached in stopEnvironment.
     */
    private final EnvironmentListener envListener = new EngineListener();


    /**
     * The initial environment gets no listener or event bus and no InitTask is submitted, and the
     * fresh state is not starting; changeConfig with a non-null config is what starts an
     * environment.
     */
    public ImEngine(EngineConfig config)
    {
        this.config = config;
        this.environment = new Environment(config, this);
    }

    /**
     * Executes command asynchronously.
     * The pending command is cancelled if it is not done when the returned source's action runs.
     *
     * @param command - IM command declaration
     * @param <V>     - command output type (could be Void)
     * @return source emitting the command result
     */
    public final <V> Single<V> executeCommand(final Command2<V> command)
    {
        // Submitted eagerly, so checkStarted can throw IllegalStateException here, before any
        // Single exists.
        final Future<V> future = submitCommand(command);
        return fromFuture(future)
                .doOnDispose(new Action()
                {
                    @Override
                    public void run() throws Exception
                    {
                        // For a still-queued CommandFuture, cancel also takes the command out of
                        // the pending lists so InitTask never runs it.
                        if (!future.isDone())
                        {
                            // If task not done yet - cancel it to prevent unnecessary execution.
                            future.cancel(true);
                        }
                    }
                });
    }

    /**
     * Execute command and waits it result
     *
     * @param command  - IM command
     * @param <V>      - return type
     * @param callback - optional callback
     * @return result
     */
    public final <V> V executeBlocking(@Nullable Object callback, Command2<V> command) throws Exception
    {
        // Set before submission so the command carries the callback whether it runs now or waits
        // in the pending queue.
        command.setCallback(callback);
        // Goes through the private submitCommand, so it throws IllegalStateException when the
        // engine is neither starting nor started.
        return FutureUtils.await(submitCommand(command));
    }

    /**
     * Executes command asynchronously
     *
     * @param callback - optional callback
     * @param command  - IM command declaration
     * @param <V>      - command output type (could be Void)
     * @return source emitting the command result
     */
    public final <V> Single<V> executeAsync(@Nullable Object callback, Command2<V> command)
    {
        command.setCallback(callback);
        // The command is submitted at call time, not at subscription, so it runs even if the
        // returned Single is never subscribed.
        return fromFuture(submitCommand(command));
    }

    /**
     * Fires command in background thread and ignore result
     * Use {@link #executeCommand(Command2)}, if you want receive response
     *
     * @param command - IM command declaration
     */
    public final void fireCommand(Command2<?> command)
    {
        // The result and any failure are dropped, but checkStarted can still throw here.
        submitCommand(command);
    }

    /**
     * Executes command and transforms it result to {@link Completable}.
     *
     * @param callback - optional callback
     * @param command  - IM command declaration
     * @return source completing when the command is done
     */
    public final Completable executeCompletable(@Nullable Object callback, Command2<?> command)
    {
        command.setCallback(callback);
        // Submitted eagerly as in executeAsync; the Completable only waits on the future.
        final Future<?> future = submitCommand(command);
        CompletableOnSubscribe source = new CompletableOnSubscribe()
        {
            @Override
            public void subscribe(CompletableEmitter emitter) throws Exception
            {
                try
                {
                    // Blocks the subscribing scheduler thread until the command finishes or is
                    // cancelled.
                    future.get();
                    emitter.onComplete();
                }
                catch (InterruptedException e)
                {
                    // An interrupted wait cancels the command too, so it does not keep running
                    // with nobody waiting for it.
                    future.cancel(true);
                    emitter.onError(e);
                }
                catch (ExecutionException e)
                {
                    // Unwraps so subscribers see the command's own exception; for a cancelled
                    // queued CommandFuture that is a CancellationException.
                    emitter.onError(e.getCause());
                }
                catch (Exception e)
                {
                    emitter.onError(e);
                }
            }
        };
        // Blocking happens on the ImExecutors scheduler while completion is delivered on the main
        // thread.
        return Completable.create(source)
                .subscribeOn(ImExecutors.INSTANCE.getScheduler2())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Tells if ImEngine was initialized with valid user credentials
     *
     * @return true if IM works via user credentials, otherwise false
     */
    public final boolean isCredentialsValid()
    {
        synchronized (lock)
        {
            // False while the engine is stopped even when credentials exist, because
            // hasValidCredentials is only asked when the engine is starting or started.
            return isStartingOrStarted() && environment.hasValidCredentials();
        }
    }

    /**
     * Tells if the engine is started or starting
     */
    public final boolean isInitialized()
    {
        return isStartingOrStarted();
    }

    /**
     * Gets engine configuration
     *
     * @return configuration
     */
    @NonNull
    public final EngineConfig getConfig()
    {
        return config;
    }

    /**
     * The signed-in user the engine works for
     */
    public final UserCredentials getSession()
    {
        // Reads the constructor config, so after changeConfig it may differ from the credentials
        // getEnvironmentConfig reports.
        return config.getCredentials();
    }

    /**
     * Same as {@link #fireCommand(Command2)}
     */
    public final void submit(Command2<?> command)
    {
        fireCommand(command);
    }

    public final Future<?> clearCache()
    {
        logDebug("#clearCache");

        // SyncEvent is sent before the restart so listeners drop stale data before the cache goes
        // away.
        synchronized (lock)
        {
            notifyInvalidate();

            // Submit task to stop environment (if started) and clear db.
            return submitClearCache();
        }
    }

    /**
     * Returns current user profile owner
     *
     * @return user member, or an empty member when there are no credentials
     */
    @NonNull
    public final Member getOwnMember()
    {
        synchronized (lock)
        {
            // No credentials gives an empty Member instead of null, keeping the @NonNull contract.
            if (environment.getConfig().getCredentials() == null)
                return new Member();
            return Member.ofUser(environment.getConfig().getCredentials().getUserId());
        }
    }

    /**
     * Sets configuration start engine with new credentials
     * Engine initialization could take time, so each {@link #executeCommand(Command2)} will wait for it
     *
     * @param newConfig - engine config params, or null to logout
     */
    public final void changeConfig(@Nullable EngineConfig newConfig)
    {
        logDebug("#changeConfig " + newConfig);

        synchronized (lock)
        {
            // Null means logout: a running engine is stopped, and a stopped engine is left as it
            // is with no event sent.
            if (newConfig == null)
            {
                if (isStartingOrStarted())
                {
                    notifyInvalidate();
                    stopEnvironment();
                }
            }
            else
            {
                final EngineConfig oldConfig = environment.getConfig();
                // Compared with equals, so an equal but distinct config object does not cause a
                // restart.
                if (!newConfig.equals(oldConfig))
                {
                    // A running engine is restarted with no extra task; a stopped one is simply
                    // started.
                    if (isStartingOrStarted())
                    {
                        notifyInvalidate();
                        restartAndSubmit(newConfig, null, StartCause.CHANGE_CONFIG);
                    }
                    else
                    {
                        notifyInvalidate();
                        startEnvironment(newConfig);
                    }
                }
                else
                {
                    // Same config while running does nothing and sends no SyncEvent; same config
                    // while stopped starts it again.
                    if (!isStartingOrStarted())
                    {
                        notifyInvalidate();
                        startEnvironment(newConfig);
                    }
                }
            }
        }
    }

    /**
     * Handles logout and forces engine to logout VK user
     */
    @WorkerThread
    public final void handleLogout(EngineConfig config)
    {
        logDebug("#handleLogout");

        // The invalidation is queued before the ShutdownTask and ClearCacheTask, so the single
        // executor runs invalidate, then shutdown, then clear.
        synchronized (lock)
        {
            logDebug("#submitInvalidateDb");
            synchronized (lock)
            {
                // Captured into a local because stopEnvironment below swaps the field before this
                // task runs.
                final Environment environment = this.environment;
                executor.submit(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        logDebug("#doInvalidateDb executing...");
                        environment.getStorage().getIntegrity().invalidate();
                        logDebug("#doInvalidateDb succeed");
                    }
                });
            }
            // After this the state is a fresh, not-starting one, so submitClearCache only queues
            // ClearCacheTask and does not restart, as long as the replacement environment reports
            // not initialized.
            stopEnvironment();
            submitClearCache();
        }

        // The replacement environment must report not initialized, or the clear above would have
        // restarted it instead of just queueing the clear.
        if (this.environment.isInitialized())
            throw new IllegalStateException("ImEnvironment should not be initialized");

        // Starts a fresh environment with the given config; a null config leaves the engine
        // stopped because it is no longer running.
        changeConfig(config);
    }

    /**
     * Executes the command and waits for its result, as {@link #executeBlocking}
     */
    public final <V> V submitCommand(@Nullable Object callback, Command2<V> command) throws Exception
    {
        // Public blocking overload; the same-named private method with one argument is the
        // non-blocking one.
        return executeBlocking(callback, command);
    }

    /**
     * Runs the command on the started environment, on the calling thread
     */
    public final <V> V execute(Object changer, Command2<V> command) throws Exception
    {
        // Skips checkStarted, the engine lock and the pending queue, going straight to whichever
        // environment is current.
        return environment.submitCommandDirect(changer, command);
    }

    /**
     * Returns Rx observable used for {@link EngineEvent} dispatching
     */
    public final Observable<EngineEvent> observeEvents()
    {
        // The subject belongs to the engine's event bus, not to an environment, so one
        // subscription spans restarts.
        return eventBus.getSubject();
    }

    @NonNull
    public final ImEngine2 getEnvironment()
    {
        // The reference goes stale after the next start or stop, which replace the field.
        return environment;
    }

    @NonNull
    public final EngineConfig getEnvironmentConfig()
    {
        return environment.getConfig();
    }

    public final boolean isLongPollActive()
    {
        synchronized (lock)
        {
            // Counts both LAUNCHING and ACTIVE, so a start already on its way also blocks a second
            // start.
            return isStartingOrStarted() &&
                    (environment.getBgSyncState() == BgSyncState.LAUNCHING || environment.getBgSyncState() == BgSyncState.ACTIVE);
        }
    }

    public final void startLongPoll(@Nullable StartCause reason)
    {
        // Forced variant: longPollRequested becomes true.
        startLongPollInternal(reason, true);
    }

    public final void startLongPollLazily(@Nullable StartCause reason)
    {
        // Lazy variant: longPollRequested becomes false.
        startLongPollInternal(reason, false);
    }

    private void startLongPollInternal(@Nullable StartCause reason, boolean forceLongPoll)
    {
        logDebug("#startLongPollAsync - " + reason);

        synchronized (lock)
        {
            // Overwritten on every call, so a lazy start clears any stop still waiting for an idle
            // callback.
            longPollRequested = forceLongPoll;

            if (isLongPollActive())
            {
                if (longPollRequested && canResumeLongPoll())
                {
                    submitStopLongPoll(StopCause.from(reason));
                }
                else
                {
                    LOG.info("#ignoring startLongPoll request because already started by " + startCause);
                }
                return;
            }

            // isCredentialsValid also requires a starting or started engine, so a stopped engine
            // ignores the request.
            if (isCredentialsValid())
            {
                submitStartLongPoll(reason);
            }
        }
    }

    public final void stopLongPoll(@Nullable StopCause reason)
    {
        logDebug("#stopLongPollAsync - " + reason);

        synchronized (lock)
        {
            // Nothing to stop now; the flag is still set so a later idle or resume callback issues
            // the stop.
            if (!isLongPollActive())
            {
                longPollRequested = true;
                LOG.info("#ignoring stopLongPoll request because already stopped by " + stopCause);
                return;
            }

            checkStarted();
            submitStopLongPoll(reason);
        }
    }

    /**
     * Stops long poll only when it is idle; otherwise the stop is remembered for later.
     *
     * @param reason why we decide to stop longpoll. For reference only.
     */
    public final void stopLongPollWhenIdle(@Nullable StopCause reason)
    {
        logDebug("#stopLongPollWhenIdle - " + reason);

        synchronized (lock)
        {
            // Set before any check, so a stop that cannot run now is left for EngineListener to
            // submit on the next idle or resume callback.
            longPollRequested = true;

            if (!isLongPollActive())
            {
                LOG.info("#ignoring stopImSyncWhenIdle request because already stopped by " + stopCause);
                return;
            }

            checkStarted();
            // Stops only when the environment is idle and not syncing; otherwise the flag set
            // above defers it.
            if (canResumeLongPoll())
            {
                submitStopLongPoll(reason);
            }
        }
    }

    /**
     * Dispatches client event so it will be handled by engine event listeners.
     *
     * @param event - engine event
     */
    public final void dispatch(EngineEvent event)
    {
        // The engine is passed as the event source.
        eventBus.dispatch(this, event);
    }

    public final SyncState getSyncState()
    {
        synchronized (lock)
        {
            return environment.getSyncState();
        }
    }

    private static void logDebug(String message)
    {
        LOG.debug(message);
    }

    private <V> Future<V> submitCommand(Command2<V> command)
    {
        // This locking to avoid reordering of commands.
        synchronized (lock)
        {
            // Throws IllegalStateException when the environment is neither initialized nor
            // starting, before any state lock is taken.
            checkStarted();

            // Nested inside the engine lock; InitTask takes only state.lock, so queueing a command
            // and draining the queue cannot interleave.
            synchronized (state.lock)
            {
                if (state.started)
                {
                    // Env started, pass command to it.
                    return environment.submit(command);
                }
                else if (state.restarting)
                {
                    // Restarting is set on a state stopEnvironment has retired or whose init
                    // failed; such commands fail at once instead of waiting forever.
                    return new FailedFuture<>(new IllegalStateException("ImEngine is restarting. This command is for old state"));
                }
                // Env is not started yet, but is starting: queue the command until it is.
                logDebug("#submit command '" + command.getClass().getSimpleName() + "' when env not started");

                // Example: two commands sent while starting land at index 0 and 1 of both lists,
                // and InitTask pairs them by index, so both lists must always be added to and
                // removed from together.
                final CommandFuture<V> future = new CommandFuture<>(state, command);
                state.pendingCommands.add(command);
                state.pendingFutures.add(future);
                return future;
            }
        }
    }

    private void submitStartLongPoll(@Nullable StartCause reason)
    {
        logDebug("#submitStartLongPoll - " + reason);
        // The stop cause is cleared so a later deferred stop does not replay a reason from an
        // earlier cycle.
        startCause = reason;
        stopCause = null;
        // The task captures the current environment, so it still targets it even if a restart
        // swaps the field first.
        executor.submit(new StartLongPollTask(environment, reason));
    }

    private void submitStopLongPoll(@Nullable StopCause reason)
    {
        logDebug("#submitStopLongPoll - " + reason);
        this.stopCause = reason;
        // Runs on the executor after any earlier start, so a start then stop reach the environment
        // in that order.
        executor.submit(new StopLongPollTask(environment));
    }

    @GuardedBy("mIntegrityLock")
    private Future<?> submitClearCache()
    {
        // The current config is used both for the storage to clear and for the environment started
        // afterwards.
        return restartAndSubmit(environment.getConfig(), new ClearCacheTask(environment.getConfig()), StartCause.CLEAR_CACHE);
    }

    private void startEnvironment(EngineConfig env)
    {
        logDebug("#submitStartEnvironment");

        // Receivers are registered with the new config's context and unregistered in
        // stopEnvironment.
        NetworkBroadcastReceiver.register(env.getContext());
        ServerTimeDiff.INSTANCE.register(env.getContext());

        this.environment = new Environment(env, this);
        this.environment.setListener(envListener);
        this.environment.setEventBus(eventBus);
        this.state = new EnvironmentState();
        // starting is set before the InitTask is queued, so commands sent meanwhile are queued
        // rather than rejected by checkStarted.
        this.state.starting = true;

        InitTask task = new InitTask(environment, state);
        executor.submit(task);
    }

    private void stopEnvironment()
    {
        logDebug("#submitStopEnvironment");

        NetworkBroadcastReceiver.unregister();
        // Uses the outgoing environment's context, matching the one passed to register in
        // startEnvironment.
        ServerTimeDiff.INSTANCE.unregister(environment.getConfig().getContext());
        // Detaching first means callbacks from the outgoing environment no longer reach the engine
        // or its event bus.
        this.environment.setListener(null);
        this.environment.setEventBus(null);
        synchronized (state.lock)
        {
            // Marks the outgoing state so a still-queued InitTask for it will not hand pending
            // commands to an environment being shut down.
            state.restarting = true;
            final EnvironmentState oldState = state;
            synchronized (oldState.lock)
            {
                // Commands are cleared first; cancelling each future also tries to remove its
                // command, which is harmless once the list is empty.
                oldState.pendingCommands.clear();
                // Cancelling a pending future removes it from the list, so walk it from the end.
                for (int i = oldState.pendingFutures.size() - 1; i >= 0; i--)
                {
                    oldState.pendingFutures.get(i).cancel(true);
                }
                oldState.pendingFutures.clear();
            }
        }
        // Captures the outgoing environment before the field is replaced below.
        ShutdownTask task = new ShutdownTask(environment);
        // The idle replacement is built from the constructor config and has no listener, so it
        // stays inert until the next startEnvironment.
        this.environment = new Environment(config, this);
        this.state = new EnvironmentState();
        executor.submit(task);
    }

    @GuardedBy("mIntegrityLock")
    @Nullable
    private <T> Future<T> restartAndSubmit(EngineConfig env, @Nullable Callable<T> task, @NonNull StartCause startCause)
    {
        // Both flags are read before stopEnvironment, because after it the engine reports stopped
        // and isCredentialsValid would be false.
        boolean needToRestart = isStartingOrStarted();
        // Long poll is started again after the restart only when credentials are valid and the app is in foreground.
        boolean needToResumeLongPoll = false;
        if (needToRestart)
        {
            needToResumeLongPoll = isCredentialsValid() && ActivityTracker.isForeground();
        }

        if (needToRestart)
        {
            stopEnvironment();
        }

        // Stays null when no task is given, which is the changeConfig path.
        Future<T> future = null;
        if (task != null)
        {
            // Queued after ShutdownTask and before InitTask. Example: clearCache while started
            // puts ShutdownTask, ClearCacheTask, InitTask on the executor in that order.
            future = executor.submit(task);
        }

        if (needToRestart)
        {
            startEnvironment(env);

            // if long poll activity detected - resume it
            if (needToResumeLongPoll)
            {
                // Queued after InitTask, so it runs once the new environment is initialized;
                // StartLongPollTask skips it if credentials are invalid.
                submitStartLongPoll(startCause);
                if (this.longPollRequested && canResumeLongPoll())
                {
                    submitStopLongPoll(this.stopCause);
                }
            }
        }

        return future;
    }

    private void checkStarted()
    {
        // A freshly started engine passes through the starting flag, since initialization happens
        // later on the executor.
        if (!environment.isInitialized() && !state.starting)
            throw new IllegalStateException("ImEnvironment is not started or starting");
    }

    private static Member credentialsMember(EngineConfig config)
    {
        UserCredentials userCreds = config.getCredentials();
        // Gives the storage owner used to open the database.
        return userCreds == null
                ? Member.empty()
                : Member.ofUser(userCreds.getUserId());
    }

    private boolean isStartingOrStarted()
    {
        synchronized (lock)
        {
            // Starting covers the gap between startEnvironment and InitTask finishing; initialized
            // covers afterwards.
            return state.starting || environment.isInitialized();
        }
    }

    private boolean canResumeLongPoll()
    {
        // Long poll counts as resumable only when active, idle and not syncing; the same test
        // EngineListener applies.
        return isLongPollActive()
                && environment.isIdle()
                && !environment.isSyncInProgress();
    }

    private void notifyInvalidate()
    {
        logDebug("#notifyEngineInvalidate");
        // Sent through dispatch, so it reaches observeEvents subscribers.
        dispatch(new SyncEvent());
    }

    private <V> Single<V> fromFuture(final Future<V> future)
    {
        final Single<V> single = Single.create(new SingleOnSubscribe<V>()
        {
            @Override
            public void subscribe(SingleEmitter<V> emitter) throws Exception
            {
                try
                {
                    // Blocks the scheduler thread; a queued CommandFuture waits first for InitTask
                    // to bind it.
                    final V result = future.get();
                    emitter.onSuccess(result);
                }
                catch (InterruptedException e)
                {
                    // Cancelled so an abandoned command does not run later.
                    future.cancel(true);
                    emitter.onError(e);
                }
                catch (ExecutionException e)
                {
                    // Unwrapped so subscribers see the command's own error.
                    emitter.onError(e.getCause());
                }
                catch (Exception e)
                {
                    emitter.onError(e);
                }
            }
        });

        // Same threading as executeCompletable: block on the ImExecutors scheduler, deliver on the
        // main thread.
        return single
                .subscribeOn(ImExecutors.INSTANCE.getScheduler2())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Placeholder future for a command queued before the environment has started.
     * Once the command is passed to the environment, calls are redirected to the environment's future.
     *
     * @param <V> command output type
     */
    private static final class CommandFuture<V> implements Future<V>
    {

        /**
         * The state whose pending lists hold this future; cancel removes it from there.
         */
        private final EnvironmentState env;
        /**
         * Kept so cancel can remove the matching entry from pendingCommands.
         */
        private final Command2<?> command;
        // This fields state could be changed only from lock.
        private final Object lock;
        /**
         * Only meaningful while delegate is null; after binding, cancellation goes to the
         * delegate.
         */
        private volatile boolean cancelled;
        /**
         * Set once by InitTask; before that, get waits on lock.
         */
        private volatile Future<?> delegate;

        public CommandFuture(EnvironmentState env, Command2<?> command)
        {
            this.env = env;
            this.command = command;
            this.lock = new Object();
            this.cancelled = false;
            this.delegate = null;
        }

        /**
         * Called by InitTask while it holds state.lock, which matches the lock order in cancel.
         */
        public final void setDelegate(Future<?> delegate)
        {
            synchronized (lock)
            {
                this.delegate = delegate;
                if (!cancelled)
                {
                    // Wakes every thread waiting in get so it picks up the new delegate.
                    lock.notifyAll();
                }
            }
        }

        @Override
        public final boolean cancel(boolean mayInterruptIfRunning)
        {
            // The state lock is taken before this future's lock, in the same order as InitTask.
            synchronized (env.lock)
            {
                synchronized (lock)
                {
                    // Example: a command queued while starting and cancelled before init finishes
                    // is removed from both lists here, so InitTask never submits it.
                    if (delegate == null)
                    {
                        // Set cancelled flag, to finish #get, ASAP
                        this.cancelled = true;
                        lock.notifyAll();
                        // Remove self from environment waiting list.
                        this.env.pendingCommands.remove(this.command);
                        // Removing from both lists together keeps the index pairing InitTask
                        // relies on.
                        this.env.pendingFutures.remove(this);
                        return true;
                    }
                    else
                    {
                        // Redirect cancel to delegate future.
                        return this.delegate.cancel(mayInterruptIfRunning);
                    }
                }
            }
        }

        @Override
        @SuppressWarnings("unchecked")
        public final V get() throws InterruptedException, ExecutionException
        {
            final Future<?> current;
            synchronized (lock)
            {
                // The loop re-checks after each wakeup; it exits only when a delegate is set or
                // cancel has run.
                while (delegate == null)
                {
                    if (cancelled)
                    {
                        // We are cancelled, but delegate is null (not started). Throw exception.
                        throw new ExecutionException(new CancellationException());
                    }

                    // wait releases lock, so setDelegate and cancel can take it meanwhile.
                    lock.wait();
                }
                current = delegate;
            }

            // Read outside the lock so waiting for the real result does not block cancel or
            // isDone.
            return (V) current.get();
        }

        @Override
        public final V get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException
        {
            // The timeout is ignored.
            return get();
        }

        @Override
        public final boolean isCancelled()
        {
            synchronized (lock)
            {
                if (this.delegate == null)
                {
                    // Before binding, cancelled alone decides the answer.
                    return cancelled;
                }
                return this.delegate.isCancelled();
            }
        }

        @Override
        public final boolean isDone()
        {
            synchronized (lock)
            {
                if (this.delegate == null)
                {
                    // An unbound future reports done only once it was cancelled.
                    return cancelled;
                }
                return this.delegate.isDone();
            }
        }
    }

    private final class StopLongPollTask implements Callable<Void>
    {
        private final Environment environment;

        public StopLongPollTask(Environment environment)
        {
            this.environment = environment;
        }

        @Override
        public Void call() throws Exception
        {
            try
            {
                // Only an ACTIVE long poll is stopped; LAUNCHING or already stopped is logged and
                // skipped.
                if (environment.getBgSyncState() != BgSyncState.ACTIVE)
                {
                    LOG.warn("Ignoring request to stopLongPoll for ImEnvironment. " +
                            "Reason: already stopped before or is in stopping state");
                }
                else
                {
                    logDebug("#doStopLongPoll starting...");
                    environment.stopLongPoll();
                    logDebug("#doStopLongPoll succeed");
                }
            }
            catch (Exception e)
            {
                // Errors are reported and swallowed, so the executor continues with the next
                // queued task.
                VkTracker.INSTANCE.logException(e);
            }
            return null;
        }
    }

    private final class StartLongPollTask implements Callable<Void>
    {
        private final Environment environment;
        private final String reason;

        public StartLongPollTask(Environment environment, @Nullable StartCause startCause)
        {
            this.environment = environment;
            // Example: StartCause.CLEAR_CACHE becomes "clear_cache", passed on as
            // "longpoll.clear_cache"; a null cause gives "longpoll.unknown".
            this.reason = startCause == null ? "unknown" : startCause.name().toLowerCase();
        }

        @Override
        public Void call() throws Exception
        {
            try
            {
                // Runs only from IDLE, so a repeated start while launching or active is a no-op.
                if (environment.getBgSyncState() != BgSyncState.IDLE)
                {
                    LOG.warn("Ignoring request to startLongPoll for ImEnvironment. Reason: already started before");
                    return null;
                }
                else if (!environment.hasValidCredentials())
                {
                    LOG.warn("Ignoring request to startLongPoll for ImEnvironment. Reason: credentials are invalid");
                    return null;
                }
                else
                {
                    logDebug("#doStartLongPoll starting...");
                    environment.startLongPoll("longpoll." + reason);
                    logDebug("#doStartLongPoll succeed");
                }
            }
            catch (Exception e)
            {
                VkTracker.INSTANCE.logException(e);
            }
            return null;
        }
    }

    private final class ShutdownTask implements Callable<Void>
    {
        private final Environment environment;

        public ShutdownTask(Environment environment)
        {
            this.environment = environment;
        }

        @Override
        public Void call() throws Exception
        {
            try
            {
                // Only a READY environment is shut down; one still initializing or already shut
                // down is logged and left.
                if (environment.getLifecycleState() != LifecycleState.READY)
                {
                    LOG.warn("Unable to shutdown ImEnvironment. " +
                            "Reason: shutdown was called before or environment is in initializing state");
                    return null;
                }

                logDebug("#doStopEnvironment executing...");
                environment.shutdown();
                logDebug("#doStopEnvironment succeed");
            }
            catch (Exception e)
            {
                // Swallowed, so the tasks queued after it, such as clear or init, still run.
                VkTracker.INSTANCE.logException(new ImEngineException("#doStopEnvironment failed", e));
            }
            return null;
        }
    }

    private final class InitTask implements Callable<Void>
    {
        private final Environment environment;
        private final EnvironmentState state;

        public InitTask(Environment environment, EnvironmentState state)
        {
            this.environment = environment;
            this.state = state;
        }

        @Override
        public Void call() throws Exception
        {
            try
            {
                // Guards against running init twice for the same environment.
                if (environment.getLifecycleState() != LifecycleState.IDLE)
                {
                    LOG.warn("Unable to initialize ImEnvironment. Reason: initialized was called before");
                    return null;
                }

                // Check whether the db is invalid
                final EngineConfig env = environment.getConfig();
                // A short-lived manager opened just to read the integrity flag and closed in
                // finally before the environment opens its own storage.
                StorageManager storageManager = new StorageManager(env.getContext(),
                        env.getStorageConfig(),
                        credentialsMember(env),
                        StorageTriggers.INSTANCE);
                boolean isDbInvalid;
                try
                {
                    isDbInvalid = storageManager.getIntegrity().isInvalid();
                }
                finally
                {
                    storageManager.close();
                }
                // Clear db if it is invalid
                if (isDbInvalid)
                {
                    logDebug("#db is invalid. clear db executing...");
                    // A second manager is opened because the first was already closed after the
                    // check.
                    storageManager = new StorageManager(env.getContext(),
                            env.getStorageConfig(),
                            credentialsMember(env),
                            StorageTriggers.INSTANCE);
                    try
                    {
                        storageManager.clear();
                    }
                    finally
                    {
                        storageManager.close();
                    }
                    logDebug("#clear db succeed");
                }

                logDebug("#doStartEnvironment executing...");
                // Runs after any clearing so the environment starts on an empty database when the
                // old one was marked invalid.
                environment.initialize();

                // Uses the state captured at submit time, not the engine field, which a restart
                // may have replaced.
                synchronized (state.lock)
                {
                    state.started = true;
                    state.starting = false;
                    // If stopEnvironment already retired this state, its lists were cleared there
                    // and nothing is drained.
                    if (!state.restarting)
                    {
                        for (int i = 0; i < state.pendingCommands.size(); i++)
                        {
                            final Command2<?> command = state.pendingCommands.get(i);
                            final CommandFuture<?> future = state.pendingFutures.get(i);
                            // Binds the placeholder to the real future; setDelegate wakes any
                            // thread blocked in get.
                            future.setDelegate(environment.submit(command));
                        }
                        state.pendingCommands.clear();
                        state.pendingFutures.clear();
                    }
                }
                logDebug("#doStartEnvironment succeed");
            }
            catch (Exception e)
            {
                // If init fails, this state is marked invalid and its pending commands are
                // cancelled, so queued and later commands fail instead of waiting.
                VkTracker.INSTANCE.logException(new ImEngineException("#doStartEnvironment failed", e));
                // Marking restarting makes later submitCommand calls on this state fail at once
                // instead of queueing.
                synchronized (state.lock)
                {
                    state.restarting = true;
                    // Walked from the end because each cancel removes the future from the list.
                    for (int i = state.pendingFutures.size() - 1; i >= 0; i--)
                    {
                        state.pendingFutures.get(i).cancel(true);
                    }
                    state.pendingCommands.clear();
                    state.pendingFutures.clear();
                }
            }
            return null;
        }
    }

    private final class ClearCacheTask implements Callable<Void>
    {
        private final EngineConfig config;

        public ClearCacheTask(EngineConfig config)
        {
            this.config = config;
        }

        @Override
        public Void call() throws Exception
        {
            try
            {
                logDebug("#doClearCache starting...");
                StorageManager storageManager = new StorageManager(
                        config.getContext(),
                        config.getStorageConfig(),
                        credentialsMember(config),
                        StorageTriggers.INSTANCE);
                try
                {
                    // Clears storage for the config captured at submit time, not for whatever
                    // environment is current when it runs.
                    storageManager.clear();
                }
                finally
                {
                    storageManager.close();
                }
                logDebug("#doClearCache succeed");
            }
            catch (Exception e)
            {
                VkTracker.INSTANCE.logException(e);
                // Rethrown so the future returned by clearCache fails with the cause instead of
                // completing normally.
                throw e;
            }
            return null;
        }
    }

    /**
     * Per-generation start flags and pending queue; a new instance is made on every start and
     * stop.
     */
    private static final class EnvironmentState
    {
        /**
         * Shared with CommandFuture.cancel and InitTask, which take it before any future's own
         * lock.
         */
        public final Object lock = new Object();
        // Always locked using 'lock'.
        public volatile ArrayList<Command2<?>> pendingCommands = new ArrayList<>();
        // Always locked using 'lock'.
        public volatile ArrayList<CommandFuture<?>> pendingFutures = new ArrayList<>();
        // Set while the environment is being initialized.
        public volatile boolean starting = false;
        /**
         * Env started, means that you can process commands in environment.
         * But it can be restarting.
         */
        public volatile boolean started = false;
        /**
         * Env restarting, means that state is invalid.
         * Pending commands could not be processed.
         */
        public volatile boolean restarting = false;
    }

    private static final class EngineThreadFactory implements ThreadFactory
    {
        @Override
        public final Thread newThread(Runnable r)
        {
            // A fixed name marks the engine thread in thread dumps.
            Thread t = new Thread(r, "im-engine-internal-thread");
            // Lowest priority so engine work yields to the main thread.
            t.setPriority(Thread.MIN_PRIORITY);
            return t;
        }
    }

    private final class EngineListener implements EnvironmentListener
    {
        @Override
        public void onLongPollResume()
        {
            synchronized (lock)
            {
                // Same check as canResumeLongPoll minus the active test; the flag is reset so each
                // deferred stop is submitted once.
                if (longPollRequested && environment.isIdle() && !environment.isSyncInProgress())
                {
                    longPollRequested = false;
                    // Replays the cause recorded by the last submitStopLongPoll.
                    submitStopLongPoll(stopCause);
                }
            }
        }

        @Override
        public void onLongPollIdle()
        {
            synchronized (lock)
            {
                // Same handling as onLongPollResume, so a deferred stop runs at whichever callback
                // arrives first.
                if (longPollRequested && environment.isIdle() && !environment.isSyncInProgress())
                {
                    longPollRequested = false;
                    submitStopLongPoll(stopCause);
                }

            }
        }

        @Override
        public void onClearCache()
        {
            // Goes through the public path, so a SyncEvent is sent and a running engine is
            // restarted around the clear.
            clearCache();
        }
    }
}
