/*
 * Loads the destinations a sharing screen can offer: conversations the user can send to,
 * communities, and results of message and community searches. Each source item becomes a Target,
 * and the results go to a single TargetsListener. Three volatile flags guard against overlapping
 * loads: one for dialogs, one shared by every community load and one shared by both searches. A
 * start call returns at once while its flag is set; otherwise it flips the flag on, and the
 * matching success or error callback flips it back. Community results are posted through a
 * main-looper Handler and message search results are observed on the main thread, so those
 * listener calls run there.
 */
package com.vk.sharing.target;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.vk.api.base.ApiCallback;
import com.vk.im.api.exceptions.VKApiExecutionException;
import com.vk.im.engine.ImEngine;
import com.vk.im.engine.commands.dialogs.DialogsGetArgs;
import com.vk.im.engine.commands.dialogs.DialogsGetCmd;
import com.vk.im.engine.commands.messages.MsgsSearchCmd;
import com.vk.im.engine.models.MembersSimpleInfo;
import com.vk.im.engine.models.SearchMode;
import com.vk.im.engine.models.Source;
import com.vk.im.engine.models.Weight;
import com.vk.im.engine.models.dialogs.Dialog;
import com.vk.im.engine.models.dialogs.DialogsFilter;
import com.vk.im.engine.models.dialogs.DialogsHistory;
import com.vk.im.engine.models.dialogs.DialogsGetResult;
import com.renrero.next.api.models.Group;
import com.renrero.next.data.Groups;
import com.renrero.next.im.ImEngineHolder;
import com.renrero.next.live.api.groups.LiveApi;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.observers.DisposableObserver;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public final class TargetsLoader {

    /**
     * Passed as the last DialogsGetArgs argument in loadDialogs; nothing else in this class reads
     * it.
     */
    private static final String loaderId = "b";
    private static final ImEngine imEngine;

    static {
        // Resolved once when the class loads, so every TargetsLoader instance runs its commands on
        // the same engine.
        imEngine = ImEngineHolder.getEngine();
    }

    // Dialogs

    private volatile boolean dialogsLoading;

    /**
     * Flips groupsLoading, not the dialogs flag. loadGroups, loadRemoteTargets and loadLiveTargets
     * each call it once to start and once in the callback that ends the load. Because it flips
     * rather than sets, every start must be matched by exactly one flip back.
     */
    final void toggleGroupsLoading() {
        groupsLoading = !groupsLoading;
    }

    /**
     * The Disposable returned by subscribe is dropped, so a dialogs request cannot be cancelled
     * from here; its callbacks report to whatever listener is set when they run.
     */
    @SuppressLint("CheckResult")
    public final void loadDialogs() {
        // A call made while a dialogs request is in flight is dropped without any listener
        // callback.
        if (dialogsLoading) {
            return;
        }
        toggleDialogsLoading();
        final DialogsGetArgs cmd = new DialogsGetArgs(Weight.maximum(), DialogsFilter.ALL, 10, Source.ACTUAL, true, loaderId);
        imEngine.executeAsync(this, new DialogsGetCmd(cmd))
                .subscribe(new Consumer<DialogsGetResult>() {
                    @Override
                    public final void accept(final DialogsGetResult response) throws Exception {
                        // The flag is reset before the listener runs, so a listener that
                        // immediately calls loadDialogs again is not rejected.
                        toggleDialogsLoading();
                        final DialogsHistory dialogsHistory = response.getHistory();
                        // Member info is converted once and shared by every Target built in the
                        // loop below.
                        final MembersSimpleInfo membersSimpleInfo = response.getMembersInfo().toSimpleInfo();
                        final ArrayList<Target> targets = new ArrayList<>();
                        for (Dialog dialog : dialogsHistory.list) {
                            // Only dialogs that canSendTo() accepts become targets, so the list
                            // can be shorter than the page returned, or empty.
                            if (dialog.canSendTo()) {
                                targets.add(new Target(dialog, membersSimpleInfo));
                            }
                        }
                        if (listener != null) {
                            listener.onDialogsLoaded(targets);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public final void accept(final Throwable throwable) throws Exception {
                        // An error also clears the flag, so a later loadDialogs call can retry.
                        toggleDialogsLoading();
                        if (listener != null) {
                            listener.onDialogsLoadingFailed();
                        }
                    }
                });
    }

    private void toggleDialogsLoading() {
        dialogsLoading = !dialogsLoading;
    }

    // Groups

    @NonNull
    final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Shared by loadGroups, loadRemoteTargets and loadLiveTargets, so only one of the three can be
     * in flight; a call made during another is dropped silently.
     */
    private volatile boolean groupsLoading;

    /**
     * The target list is built in the Groups.load callback, and only the listener call is posted
     * to mainHandler. The fields value is passed straight through to Groups.load.
     */
    public final void loadGroups(final int fields) {
        if (groupsLoading) {
            return;
        }
        toggleGroupsLoading();
        Groups.load(fields, new Groups.GroupsLoadCallback() {
            @Override
            public final void onError() {
                toggleGroupsLoading();
                mainHandler.post(new Runnable() {
                    @Override
                    public final void run() {
                        // The listener is read when the posted runnable runs, not when the load
                        // finished, so setListener(null) in between drops the result.
                        if (listener != null) {
                            listener.onGroupsError();
                        }
                    }
                });
            }

            @Override
            public final void onLoaded(@NonNull final List<Group> groups) {
                toggleGroupsLoading();
                final ArrayList<Target> targets = new ArrayList<>();
                // A null list yields an empty targets list rather than an error.
                if (groups != null) {
                    for (Group group : groups) {
                        // Communities with a non-empty deactivated value are left out; null and
                        // empty both count as active.
                        if (group.deactivated == null || group.deactivated.isEmpty()) {
                            targets.add(new Target(group));
                        }
                    }
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public final void run() {
                        if (listener != null) {
                            listener.onExtraTargetsLoaded(targets);
                        }
                    }
                });
            }
        });
    }

    // Search

    private volatile boolean searchLoading;

    /**
     * Searches conversations over the network first and falls back to the local cache for the same
     * query.
     */
    @SuppressLint("CheckResult")
    public final void searchTargets(@NonNull final String query) {
        if (searchLoading) {
            return;
        }
        toggleSearchLoading();
        // The two commands differ only in their Source, so the fallback searches exactly what the
        // network search would have.
        final MsgsSearchCmd netCmd = new MsgsSearchCmd(query, Source.NETWORK, SearchMode.PEERS, 0, 20, null, null, true);
        final MsgsSearchCmd cacheCmd = new MsgsSearchCmd(query, Source.CACHE, SearchMode.PEERS, 0, 20, null, null, true);
        // If the network search fails or runs past 5000 ms, timeout turns it into an error and
        // onErrorResumeNext swaps in the cache search. That cache search has no timeout of its
        // own, and only its failure reaches the error consumer below.
        imEngine.executeAsync("TargetsLoader", netCmd)
                .timeout(5000L, TimeUnit.MILLISECONDS)
                .onErrorResumeNext(new Function<Throwable, Single<MsgsSearchCmd.Result>>() {
                    @Override
                    public final Single<MsgsSearchCmd.Result> apply(final Throwable throwable) throws Exception {
                        return imEngine.executeAsync("TargetsLoader", cacheCmd);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<MsgsSearchCmd.Result>() {
                    @Override
                    public final void accept(final MsgsSearchCmd.Result result) throws Exception {
                        // observeOn puts this consumer on the main thread, so the flag is cleared
                        // and the listener is called there.
                        toggleSearchLoading();
                        final ArrayList<Target> targets = new ArrayList<>();
                        for (Dialog dialog : result.getDialogs()) {
                            // Null entries and dialogs that cannot be sent to are skipped; member
                            // info is taken from the same result for each target.
                            if (dialog != null && dialog.canSendTo()) {
                                targets.add(new Target(dialog, result.getMembers().toSimpleInfo()));
                            }
                        }
                        if (listener != null) {
                            listener.onSearchResultsLoaded(targets);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public final void accept(final Throwable throwable) throws Exception {
                        // A failure resets the flag and tells the listener the search failed.
                        toggleSearchLoading();
                        if (listener != null) {
                            listener.onSearchLoadingFailed();
                        }
                    }
                });
    }

    private void toggleSearchLoading() {
        searchLoading = !searchLoading;
    }

    // Listener

    @Nullable
    TargetsListener listener;

    /**
     * Replaces the single receiver for every load; results already posted but not yet run go to
     * the listener set at run time.
     */
    public final void setListener(@Nullable final TargetsListener listener) {
        this.listener = listener;
    }

    // Helper methods

    public final void loadDefaultGroups() {
        // Equivalent to loadGroups(2), so it shares the community in-flight guard.
        loadGroups(2);
    }

    // Loads the shared targets list and makes sure the group with the given id is in it
    public final void loadRemoteTargets(final int groupId) {
        // Uses the community flag, so this cannot overlap loadGroups or loadLiveTargets.
        if (groupsLoading) {
            return;
        }
        toggleGroupsLoading();
        final SharingTargetManager manager = SharingTargetManager.getInstance();
        // Runs two requests in sequence: first the shared list from SharingTargetManager, then the
        // community list with fields 2. groupsLoading stays set across both and is cleared by the
        // first request's error or by either callback of the second.
        manager.load(new ApiCallback() {
            @Override
            public final void onError(final VKApiExecutionException e) {
                toggleGroupsLoading();
                mainHandler.post(new Runnable() {
                    @Override
                    public final void run() {
                        if (listener != null) {
                            listener.onGroupsError();
                        }
                    }
                });
            }

            @Override
            public final void onSuccess(final Object result) {
                // The result is cast to a list of Group and later extended in place with the
                // requested community.
                final ArrayList<Group> list = (ArrayList<Group>) result;
                Groups.load(2, new Groups.GroupsLoadCallback() {
                    @Override
                    public final void onError() {
                        toggleGroupsLoading();
                        mainHandler.post(new Runnable() {
                            @Override
                            public final void run() {
                                if (listener != null) {
                                    listener.onGroupsError();
                                }
                            }
                        });
                    }

                    @Override
                    public final void onLoaded(@NonNull final List<Group> groups) {
                        toggleGroupsLoading();
                        // A Group holding only groupId serves as the lookup key, so whether
                        // contains finds a match depends on how Group defines equality.
                        final Group filter = new Group();
                        filter.id = groupId;
                        if (!list.contains(filter)) {
                            // Only the first community with that id is added, and only if the
                            // second request returned it. Example: list holds 5 and 7, groupId is
                            // 9 and groups holds 3 and 9, so list becomes 5, 7, 9 before
                            // filtering.
                            for (Group group : groups) {
                                if (group.id == groupId) {
                                    list.add(group);
                                    break;
                                }
                            }
                        }
                        final ArrayList<Target> targets = new ArrayList<>();
                        // The deactivated filter runs after the append, so an added community that
                        // is deactivated is still dropped.
                        for (Group group : list) {
                            if (group.deactivated == null || group.deactivated.isEmpty()) {
                                targets.add(new Target(group));
                            }
                        }
                        mainHandler.post(new Runnable() {
                            @Override
                            public final void run() {
                                if (listener != null) {
                                    listener.onExtraTargetsLoaded(targets);
                                }
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Loads communities from LiveApi under the community flag and reports them the same way
     * loadGroups does.
     */
    public final void loadLiveTargets() {
        if (groupsLoading) {
            return;
        }
        toggleGroupsLoading();
        new LiveApi().toObservable().subscribe(new DisposableObserver<List<Group>>() {
            @Override
            public final void onNext(final List<Group> groups) {
                // The flag is cleared in onNext, together with building and posting the filtered
                // results.
                toggleGroupsLoading();
                final ArrayList<Target> targets = new ArrayList<>();
                if (groups != null) {
                    for (Group group : groups) {
                        if (group.deactivated == null || group.deactivated.isEmpty()) {
                            targets.add(new Target(group));
                        }
                    }
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public final void run() {
                        if (listener != null) {
                            listener.onExtraTargetsLoaded(targets);
                        }
                    }
                });
            }

            @Override
            public final void onError(final Throwable throwable) {
                toggleGroupsLoading();
                mainHandler.post(new Runnable() {
                    @Override
                    public final void run() {
                        if (listener != null) {
                            listener.onGroupsError();
                        }
                    }
                });
            }

            // Nothing is left to do here, because onNext has already cleared the flag and posted
            // the results.
            @Override
            public final void onComplete() {
            }
        });
    }

    /**
     * Searches communities for the query under searchLoading, so it cannot run alongside
     * searchTargets; results arrive through onExtraSearchResultsLoaded on the main thread.
     */
    public final void searchGroups(@NonNull final String query) {
        if (searchLoading) {
            return;
        }
        toggleSearchLoading();
        Groups.search(query, 2, new Groups.GroupsSearchCallback() {
            @Override
            public final void onLoaded(@NonNull final List<Group> groups) {
                toggleSearchLoading();
                final ArrayList<Target> targets = new ArrayList<>();
                if (groups != null) {
                    for (Group group : groups) {
                        // The same activity filter as the other community loads applies to search
                        // results.
                        if (group.deactivated == null || group.deactivated.isEmpty()) {
                            targets.add(new Target(group));
                        }
                    }
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public final void run() {
                        if (listener != null) {
                            listener.onExtraSearchResultsLoaded(targets);
                        }
                    }
                });
            }
        });
    }

    /**
     * The volatile read lets a caller on any thread see the current dialogs flag.
     */
    public final boolean getDialogsLoading() {
        return dialogsLoading;
    }

    /**
     * True from a community load's start until its ending callback, whichever of the three loads
     * started it.
     */
    public final boolean getGroupsLoading() {
        return groupsLoading;
    }

    /**
     * What the loader hands on; the sharing sheet's presenters take it. Communities are the extra targets.
     */
    public interface TargetsListener {
        /**
         * Receives the sendable conversations from loadDialogs.
         */
        void onDialogsLoaded(@NonNull ArrayList<Target> targets);

        /**
         * Receives message search results, which may come from the cache fallback.
         */
        void onSearchResultsLoaded(@NonNull ArrayList<Target> targets);

        /**
         * Receives community targets from loadGroups, loadRemoteTargets and loadLiveTargets,
         * always posted to the main thread.
         */
        void onExtraTargetsLoaded(@NonNull ArrayList<Target> targets);

        /**
         * Receives community search results from searchGroups.
         */
        void onExtraSearchResultsLoaded(@NonNull ArrayList<Target> targets);

        /** A load has begun (the host tells it once the sheet shows). */
        void onLoadingStarted();

        /**
         * Called after the dialogs flag has already been cleared, so a retry is accepted.
         */
        void onDialogsLoadingFailed();

        /**
         * Called when both the network and the cache search have failed.
         */
        void onSearchLoadingFailed();

        /** The communities failed to load; only the community screen shows it. */
        default void onGroupsError() {
        }
    }
}
