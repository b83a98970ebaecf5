/*
 * Appends the next page of dialogs from the cache to the list already held in state. A background
 * job copies state.history, reads up to limit dialogs starting at since, and merges that page into
 * the copy with DialogsHistoryMerger. It also combines the member info and formats titles for the
 * whole merged history. onSuccess writes the merged history into state, merges the member info and
 * adds the titles to drafts. It then re-applies the view model, restores the saved scroll position
 * and calls refreshExpired.
 */
package com.vk.im.ui.components.dialogs_list;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseArray;

import com.vk.core.extensions.SparseArrayExtensionsKt;
import com.vk.im.engine.ImEngine;
import com.vk.im.engine.commands.dialogs.DialogsGetArgs;
import com.vk.im.engine.commands.dialogs.DialogsGetCmd;
import com.vk.im.engine.concurrent.ImExecutors;
import com.vk.im.engine.models.MembersInfo;
import com.vk.im.engine.models.Source;
import com.vk.im.engine.models.Weight;
import com.vk.im.engine.models.dialogs.DialogsFilter;
import com.vk.im.engine.models.dialogs.DialogsGetResult;
import com.vk.im.engine.models.dialogs.DialogsHistory;
import com.vk.im.engine.utils.DialogsHistoryMerger;
import com.vk.im.log.LogFactory;
import com.vk.im.log.Logger;
import com.vk.im.ui.components.common.CommonUiUtils;
import com.vk.im.ui.components.dialogs_list.formatters.DialogTitlesFormatter;
import com.vk.im.ui.components.dialogs_list.vc_impl.DialogsListViewController;
import com.vk.im.ui.components.dialogs_list.vc_models.ScrollParams;
import com.vk.im.ui.utils.ui_queue_task.UiQueueTask;

import java.util.concurrent.Future;

class TaskLoadMoreViaCache extends UiQueueTask {

    private static final Logger log = LogFactory.getLogger(TaskLoadMoreViaCache.class);


    @NonNull
    private final DialogsListComponent owner;
    /**
     * Weight the cache read starts from; the same value is passed to the merger as the point where
     * the new page joins the existing history.
     */
    @NonNull
    private final Weight since;
    private final int limit;
    /**
     * Set by onExecute and read by onCancel; it stays null until the work has been submitted.
     */
    @Nullable
    private Future<?> future;


    public TaskLoadMoreViaCache(@NonNull DialogsListComponent owner,
            @NonNull Weight since, int limit) {
        this.owner = owner;
        this.since = since;
        this.limit = limit;
        this.future = null;
    }

    @Override
    protected final void onError(Throwable e) {
        log.error(e);
        DialogsListViewController vc = owner.getViewController();
        if (vc != null) {
            CommonUiUtils.showError(e);
        }
    }

    @Override
    protected final void onExecute() {
        final ImEngine engine = owner.getEngine();
        final DialogsFilter filter = owner.getFilter();
        // state is obtained here but read inside the job, so the job sees whatever state holds
        // when it runs.
        final DialogsListState state = owner.getState();
        future = ImExecutors.INSTANCE.getIo2().submit(new Runnable() {
            @Override
            public final void run() {
                try {
                    // Copy existed history by value
                    DialogsHistory history = new DialogsHistory(state.history);

                    // Get dialogs from cache
                    DialogsGetArgs cmd = new DialogsGetArgs(since, filter, limit, Source.CACHE, false,
                            null);
                    // Reads from the cache with the false flag and a null tag, unlike the initial
                    // load, which passes the component tag.
                    DialogsGetResult result = engine.executeBlocking(TaskLoadMoreViaCache.this, new DialogsGetCmd(cmd));

                    // Merge history and member's info
                    history = DialogsHistoryMerger.INSTANCE.mergeHistory(history, result.getHistory(), since);

                    // Prepare data
                    CacheResult cacheResult = new CacheResult();
                    cacheResult.history = history;
                    // Combines the member info already in state with the info for the new page, so
                    // the titles formatted next are built from info covering old and new dialogs.
                    cacheResult.info = state.membersInfo.mergeWith(result.getMembersInfo());

                    // Format titles
                    cacheResult.titles = DialogTitlesFormatter.INSTANCE.format(cacheResult.history, cacheResult.info.toSimpleInfo());

                    // Return result into UI thread
                    postResult(cacheResult);
                } catch (Exception e) {
                    postError(e);
                }
            }
        });
    }

    @Override
    protected final void onSuccess(Object o) {
        // The cast holds because this task's job posts only CacheResult.
        final CacheResult cacheResult = (CacheResult) o;
        final DialogsListState state = owner.getState();
        final DialogsListViewController viewController = owner.getViewController();
        // The scroll position is captured before applyState rebuilds the list with more items, so
        // it can be put back afterwards.
        final ScrollParams scrollParams = viewController != null ? viewController.getScrollParams() : null;

        // Update state
        state.history.assignFrom(cacheResult.history);
        state.membersInfo.mergeWith(cacheResult.info);
        // Titles are added without clearing drafts first, unlike the initial load. Entries for
        // earlier dialogs stay, and matching keys are overwritten.
        SparseArrayExtensionsKt.putAll(state.drafts, cacheResult.titles);
        state.loadingHistory = false;

        // Show dialogs
        if (viewController != null) {
            viewController.applyState(this, state.toViewModel());

            if (scrollParams != null) {
                viewController.restoreScroll(scrollParams);
            }
        }

        // Register result
        owner.refreshExpired(this);
    }

    @Override
    protected final void onCancel() {
        if (future != null) {
            future.cancel(true);
        }
    }


    @Override
    public String toString() {
        return "TaskLoadMoreViaCache{" +
                "mSinceWeight=" + since +
                ", mLimit=" + limit +
                '}' + ' ' + super.toString();
    }


    /**
     * Carries the merged history, member info and titles from the worker thread to onSuccess.
     */
    static final class CacheResult {
        public DialogsHistory history;
        public MembersInfo info;
        public SparseArray<CharSequence> titles;
    }

}
