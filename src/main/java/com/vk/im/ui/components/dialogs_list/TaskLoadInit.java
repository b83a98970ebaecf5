/*
 * Loads the first page of the dialogs list. onExecute submits a background job that reads dialogs
 * from the cache, and fetches a network page instead when the cache page is empty but older
 * history exists. The job then formats titles, reads composing states and packs the results into
 * an InitData that is posted back. onSuccess replaces the component's state with that data, pushes
 * a view model to the view controller when one is attached, and calls refreshExpired. onCancel
 * cancels the submitted future, and onError logs the failure and shows it while a view controller
 * exists.
 */
package com.vk.im.ui.components.dialogs_list;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseArray;

import com.vk.core.extensions.SparseArrayExtensionsKt;
import com.vk.im.engine.ImEngine;
import com.vk.im.engine.commands.dialogs.DialogsGetArgs;
import com.vk.im.engine.commands.dialogs.DialogsGetCmd;
import com.vk.im.engine.commands.typing.ComposingGetCmd;
import com.vk.im.engine.concurrent.ImExecutors;
import com.vk.im.engine.models.Member;
import com.vk.im.engine.models.MembersInfo;
import com.vk.im.engine.models.Source;
import com.vk.im.engine.models.Weight;
import com.vk.im.engine.models.dialogs.DialogsFilter;
import com.vk.im.engine.models.dialogs.DialogsGetResult;
import com.vk.im.engine.models.dialogs.DialogsHistory;
import com.vk.im.engine.models.typing.MemberComposing;
import com.vk.im.log.LogFactory;
import com.vk.im.log.Logger;
import com.vk.im.ui.components.common.CommonUiUtils;
import com.vk.im.ui.components.dialogs_list.formatters.DialogTitlesFormatter;
import com.vk.im.ui.components.dialogs_list.vc_impl.DialogsListViewController;
import com.vk.im.ui.reporters.DialogsLoadReporter;
import com.vk.im.ui.utils.ui_queue_task.UiQueueTask;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;

class TaskLoadInit extends UiQueueTask {

    private static final Logger log = LogFactory.getLogger(TaskLoadInit.class);


    @NonNull
    private final DialogsListComponent owner;
    /**
     * Page size for the cache read only; the network fallback uses the engine's configured dialogs
     * page size.
     */
    private final int count;
    /**
     * Result of the submission in onExecute, read by onCancel; it stays null until onExecute has
     * run.
     */
    @Nullable
    private Future<?> future;


    public TaskLoadInit(@NonNull DialogsListComponent owner,
                        int count) {
        this.owner = owner;
        this.count = count;
        this.future = null;
    }

    @Override
    protected final void onError(Throwable e) {
        log.error(e);
        DialogsListViewController vc = owner.getViewController();
        // The error is shown only while a view controller is attached; otherwise it is only
        // logged.
        if (vc != null) {
            CommonUiUtils.showError(e);
        }
    }

    @Override
    protected final void onExecute() {
        final ImEngine engine = owner.getEngine();
        final DialogsFilter filter = owner.getFilter();
        // Engine, filter, count and tag are copied into final locals on the calling thread before
        // the job starts, so the anonymous Runnable captures them rather than reading owner later.
        final int count = this.count;
        final Object tag = DialogsListComponent.getTag();
        future = ImExecutors.INSTANCE.getIo2().submit(new Runnable() {
            @Override
            public final void run() {
                try {
                    // Get member info
                    Member member = engine.getOwnMember();

                    // Get dialogs from cache
                    DialogsLoadReporter.onCacheLoadStarted();

                    // The maximum weight fills the same "since" argument position that
                    // TaskLoadMoreViaCache fills with its since weight, and both reads here use
                    // it.
                    Weight weight = Weight.maximum();

                    DialogsHistory history;
                    MembersInfo info;
                    {
                        // Reads from Source.CACHE with the false flag. The same tag is passed to
                        // each engine call in this job.
                        DialogsGetArgs cmd = new DialogsGetArgs(weight, filter, count, Source.CACHE, false, tag);
                        DialogsGetResult result = engine.executeBlocking(TaskLoadInit.this, new DialogsGetCmd(cmd));

                        history = result.getHistory();
                        info = result.getMembersInfo();
                    }

                    DialogsLoadReporter.onCacheLoadFinished();

                    // Get dialogs from network if cache is empty
                    if (history.list.isEmpty() && history.hasHistoryBefore) {
                        // Reached only when the cache returned no dialogs but reports earlier
                        // history. An empty cache with hasHistoryBefore false keeps the empty
                        // result and shows it as it is.
                        DialogsLoadReporter.onNetworkLoadStarted();

                        // The network result replaces both the history and the member info from
                        // the cache read, so the two always come from the same source.
                        DialogsGetArgs cmd = new DialogsGetArgs(weight, filter, engine.getConfig().getDialogsPageSize(), Source.NETWORK, true, tag);
                        DialogsGetResult result = engine.executeBlocking(TaskLoadInit.this, new DialogsGetCmd(cmd));

                        history = result.getHistory();
                        info = result.getMembersInfo();

                        DialogsLoadReporter.onNetworkLoadFinished();
                    }

                    // Format titles
                    SparseArray<CharSequence> titles = DialogTitlesFormatter.INSTANCE.format(history, info.toSimpleInfo());

                    // Get typing states
                    Map<Integer, List<MemberComposing>> typingByDialog =
                            engine.executeBlocking(TaskLoadInit.this, new ComposingGetCmd());

                    // Prepare data
                    InitData initData = new InitData();
                    initData.member = member;
                    initData.history = history;
                    initData.info = info;
                    initData.titles = titles;
                    initData.typingByDialog = typingByDialog;

                    // Return result into UI thread
                    postResult(initData);
                } catch (Exception e) {
                    postError(e);
                }
            }
        });
    }

    @Override
    protected final void onSuccess(Object o) {
        // The cast holds because this task's job posts only InitData.
        final InitData initData = (InitData) o;
        final DialogsListState state = owner.getState();
        final DialogsListViewController viewController = owner.getViewController();

        // Update state
        state.member = initData.member;
        // Unlike the load-more path, which merges, history and member info are replaced wholesale.
        // Typing states are cleared before being refilled, so entries for dialogs no longer loaded
        // do not survive.
        state.history.assignFrom(initData.history);
        state.membersInfo.assignFrom(initData.info);
        state.typingStates.clear();
        state.typingStates.putAll(initData.typingByDialog);
        // drafts is emptied and refilled with the freshly formatted titles, so it matches the new
        // history exactly.
        state.drafts.clear();
        SparseArrayExtensionsKt.putAll(state.drafts, initData.titles);
        // All three flags are cleared together, which marks the initial load as finished and any
        // refresh or history loading as done.
        state.initial = false;
        state.loadingHistory = false;
        state.refreshing = false;

        // Show dialogs
        if (viewController != null) {
            viewController.applyState(this, state.toViewModel());
            // Typing states go to the view controller separately from the view model applied just
            // above.
            viewController.setComposings(state.typingStates);
        }

        // Register result
        owner.refreshExpired(this);
    }

    @Override
    protected final void onCancel() {
        if (future != null) {
            // Interrupts the worker thread if the load is still running. The future is null until
            // onExecute has submitted the work.
            future.cancel(true);
        }
    }


    @Override
    public String toString() {
        return "TaskLoadInit{" +
                '}' + ' ' + super.toString();
    }


    /**
     * Carries the job's results from the worker thread to onSuccess. run sets each field once, and
     * onSuccess reads them once.
     */
    static final class InitData {
        public Member member;
        public DialogsHistory history;
        public MembersInfo info;
        public SparseArray<CharSequence> titles;
        public Map<Integer, List<MemberComposing>> typingByDialog;
    }


}
