/*
 * Loads a further portion of dialogs from the local cache, starting at a given weight, and merges
 * it into the list already held in the host's state. The Io2 background job copies the current
 * history, fetches up to mLimit dialogs from mSinceWeight, merges both histories, merges members
 * info and formats titles. The resulting HistoryCacheResult reaches onSuccess, which writes it
 * into state and redraws while keeping the scroll position. A load triggered by an update also
 * ends the refreshing and loading state.
 */
package com.vk.im.ui.components.dialogs_list;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseArray;

import com.vk.core.extensions.SparseArrayExtensionsKt;
import com.vk.im.engine.ImEngine;
import com.vk.im.engine.commands.dialogs.DialogsGetCmd;
import com.vk.im.engine.commands.dialogs.DialogsGetArgs;
import com.vk.im.engine.concurrent.ImExecutors;
import com.vk.im.engine.models.MembersInfo;
import com.vk.im.engine.models.Source;
import com.vk.im.engine.models.Weight;
import com.vk.im.engine.models.dialogs.DialogsFilter;
import com.vk.im.engine.models.dialogs.DialogsHistory;
import com.vk.im.engine.models.dialogs.DialogsGetResult;
import com.vk.im.engine.utils.DialogsHistoryMerger;
import com.vk.im.log.LogFactory;
import com.vk.im.log.Logger;
import com.vk.im.ui.components.common.CommonUiUtils;
import com.vk.im.ui.components.dialogs_list.formatters.DialogTitlesFormatter;
import com.vk.im.ui.components.dialogs_list.vc_impl.DialogsListViewController;
import com.vk.im.ui.components.dialogs_list.vc_models.ScrollParams;
import com.vk.im.ui.utils.ui_queue_task.UiQueueTask;

import java.util.concurrent.Future;

/**
 * Догрузить из БД сохраненную часть диалогов до <code>sinceWeight + limit</code>.
 */
class TaskInvalidateHistoryViaCache extends UiQueueTask {

    private static final Logger LOG = LogFactory.getLogger(TaskInvalidateHistoryViaCache.class);

    @NonNull
    private final DialogsListComponent mHost;

    @NonNull
    private final Weight mSinceWeight;

    /**
     * Maximum number of dialogs requested from the cache.
     */
    private final int mLimit;

    /**
     * True when triggered by an update; onSuccess then resets refreshing, changed and the loading
     * flag.
     */
    private final boolean mIsFromUpdate;

    @Nullable
    private Future<?> mFuture;

    public TaskInvalidateHistoryViaCache(@NonNull DialogsListComponent host, @NonNull Weight sinceWeight, int limit, boolean fromUpdate) {
        mHost = host;
        mSinceWeight = sinceWeight;
        mLimit = limit;
        mIsFromUpdate = fromUpdate;
        mFuture = null;
    }

    @Override
    protected final void onError(Throwable e) {
        LOG.error(e);
        if (mHost.getViewController() != null) {
            CommonUiUtils.showError(e);
        }
    }

    @Override
    protected final void onExecute() {
        final ImEngine engine = mHost.getEngine();
        final DialogsFilter filter = mHost.getFilter();
        final DialogsListState state = mHost.getState();

        mFuture = ImExecutors.INSTANCE.getIo2().submit(new Runnable() {
            @Override
            public void run() {
                try {
                    // The job works on a copy of the current history, so state.history itself
                    // changes only later, in onSuccess.
                    DialogsHistory history = new DialogsHistory(state.history);
                    MembersInfo membersInfo = state.membersInfo;

                    DialogsGetArgs params = new DialogsGetArgs(mSinceWeight, filter, mLimit, Source.CACHE, false, null);
                    DialogsGetResult result = engine.executeBlocking(TaskInvalidateHistoryViaCache.this, new DialogsGetCmd(params));
                    // The fetched page is merged with the existing history around mSinceWeight,
                    // giving the full list that later replaces state.history.
                    history = DialogsHistoryMerger.INSTANCE.mergeHistory(history, result.getHistory(), mSinceWeight);

                    HistoryCacheResult cacheResult = new HistoryCacheResult();
                    cacheResult.history = history;
                    // Members info from the fetch is merged with the existing info, and that
                    // merged value is used for title formatting.
                    cacheResult.membersInfo = membersInfo.mergeWith(result.getMembersInfo());
                    cacheResult.titles = DialogTitlesFormatter.INSTANCE.format(cacheResult.history, cacheResult.membersInfo.toSimpleInfo());
                    postResult(cacheResult);
                } catch (Exception e) {
                    postError(e);
                }
            }
        });
    }

    @Override
    protected final void onSuccess(Object result) {
        final HistoryCacheResult cacheResult = (HistoryCacheResult) result;
        final DialogsListState state = mHost.getState();
        final DialogsListViewController viewController = mHost.getViewController();
        // The scroll position is captured before the new state is applied, so the list can be put
        // back where the user was.
        final ScrollParams scroll = viewController != null ? viewController.getScrollParams() : null;

        // applyState()
        SparseArrayExtensionsKt.putAll(state.drafts, cacheResult.titles);
        state.history.assignFrom(cacheResult.history);
        // Members info goes through mergeWith here, whereas history is assigned outright.
        state.membersInfo.mergeWith(cacheResult.membersInfo);

        // Only update-driven loads end the refresh cycle; a plain paging load leaves these flags
        // untouched.
        if (mIsFromUpdate) {
            state.refreshing = false;
            state.changed = false;
            mHost.setLoading(false);
        }

        if (viewController != null) {
            viewController.applyState(TaskInvalidateHistoryViaCache.this, state.toViewModel());
            if (scroll != null) {
                // Restoring after applyState keeps the inserted dialogs from moving the visible
                // position.
                viewController.restoreScroll(scroll);
            }
        }

        // Runs even without a view controller, so the host's follow-up with this task does not
        // depend on the view being attached.
        mHost.refreshExpired(this);
    }

    @Override
    protected final void onCancel() {
        if (mFuture != null) {
            // cancel(true) interrupts the executor thread if the job is already running.
            mFuture.cancel(true);
        }
    }

    @Override
    public String toString() {
        return "TaskInvalidateHistoryViaCache{"
                + "mSinceWeight=" + mSinceWeight
                + ", mLimit=" + mLimit
                + ", mIsFromUpdate=" + mIsFromUpdate
                + "}";
    }


    /**
     * Carrier that moves the merged history, members info and titles from the background job into
     * onSuccess.
     */
    static final class HistoryCacheResult {
        public DialogsHistory history;
        public MembersInfo membersInfo;
        public SparseArray<CharSequence> titles;
    }

}
