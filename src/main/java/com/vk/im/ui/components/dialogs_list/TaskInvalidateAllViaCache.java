/*
 * Reloads the freshest dialogs from the local cache and replaces the whole dialog list state with
 * them. onExecute submits a job to the Io2 executor. That job reads the own member, fetches
 * dialogs starting at the maximum weight, formats their titles and reads the current composing
 * states. The bundle travels as a CacheResult through postResult to onSuccess, which overwrites
 * the host's DialogsListState and pushes it to the view controller. mFuture links the submitted
 * job to onCancel.
 */
package com.vk.im.ui.components.dialogs_list;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseArray;

import com.vk.core.extensions.SparseArrayExtensionsKt;
import com.vk.im.engine.ImEngine;
import com.vk.im.engine.commands.dialogs.DialogsGetCmd;
import com.vk.im.engine.commands.dialogs.DialogsGetArgs;
import com.vk.im.engine.commands.typing.ComposingGetCmd;
import com.vk.im.engine.concurrent.ImExecutors;
import com.vk.im.engine.models.Member;
import com.vk.im.engine.models.MembersInfo;
import com.vk.im.engine.models.Source;
import com.vk.im.engine.models.Weight;
import com.vk.im.engine.models.dialogs.DialogsFilter;
import com.vk.im.engine.models.dialogs.DialogsHistory;
import com.vk.im.engine.models.dialogs.DialogsGetResult;
import com.vk.im.engine.models.typing.MemberComposing;
import com.vk.im.log.LogFactory;
import com.vk.im.log.Logger;
import com.vk.im.ui.components.common.CommonUiUtils;
import com.vk.im.ui.components.dialogs_list.formatters.DialogTitlesFormatter;
import com.vk.im.ui.components.dialogs_list.vc_impl.DialogsListViewController;
import com.vk.im.ui.utils.ui_queue_task.UiQueueTask;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;

/**
 * Загрузить из БД самые свежие диалоги (по максимальному весу). Если загрузили, то сбросить список.
 */
class TaskInvalidateAllViaCache extends UiQueueTask {

    private static final Logger LOG = LogFactory.getLogger(TaskInvalidateAllViaCache.class);

    @NonNull
    private final DialogsListComponent mHost;

    /**
     * When true, the list is scrolled to the top after the new state is applied.
     */
    private final boolean mIsFromUpdate;

    @Nullable
    private Future<?> mFuture;

    public TaskInvalidateAllViaCache(@NonNull DialogsListComponent host, boolean fromUpdate) {
        mHost = host;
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
        final int listMode = mHost.getListMode();
        // Fetch at least as many dialogs as are already loaded, so the reload does not shrink the
        // list: with 45 loaded and a list-mode value of 20 the limit is 45, and with 5 loaded it
        // is 20.
        final int limit = Math.max(mHost.getState().history.list.size(), listMode);

        mFuture = ImExecutors.INSTANCE.getIo2().submit(new Runnable() {
            @Override
            public void run() {
                try {
                    //获取成员信息。
                    Member member = engine.getOwnMember();

                    // 获取最新对话
                    DialogsGetArgs params = new DialogsGetArgs(Weight.maximum(), filter, limit, Source.CACHE, false, null);
                    // Runs synchronously on the executor thread, so an exception here skips
                    // postResult and goes to postError below.
                    DialogsGetResult result = engine.executeBlocking(TaskInvalidateAllViaCache.this, new DialogsGetCmd(params));

                    // Получить заголовки и статусы.
                    CacheResult cacheResult = new CacheResult();
                    cacheResult.member = member;
                    cacheResult.history = result.getHistory();
                    cacheResult.membersInfo = result.getMembersInfo();
                    // Titles are formatted inside the background job from the fetched history and
                    // a simplified form of its members info.
                    cacheResult.titles = DialogTitlesFormatter.INSTANCE.format(cacheResult.history, cacheResult.membersInfo.toSimpleInfo());
                    // Typing states are read in the same job, so they are applied together with
                    // the dialogs they belong to.
                    cacheResult.typing = engine.executeBlocking(TaskInvalidateAllViaCache.this, new ComposingGetCmd());
                    postResult(cacheResult);
                } catch (Exception e) {
                    postError(e);
                }
            }
        });
    }

    @Override
    protected final void onSuccess(Object result) {
        // The cast holds because the background job above posts only a CacheResult.
        final CacheResult cacheResult = (CacheResult) result;
        final DialogsListState state = mHost.getState();
        final DialogsListViewController viewController = mHost.getViewController();

        // applyState
        state.member = cacheResult.member;
        state.history.assignFrom(cacheResult.history);
        state.membersInfo.assignFrom(cacheResult.membersInfo);
        // Typing states and drafts are cleared before being refilled, so no entry from the
        // previous list survives the reset.
        state.typingStates.clear();
        state.typingStates.putAll(cacheResult.typing);
        state.drafts.clear();
        SparseArrayExtensionsKt.putAll(state.drafts, cacheResult.titles);

        // The view is refreshed only when attached, and scrolling to the top happens only for
        // reloads triggered by an update.
        if (viewController != null) {
            viewController.applyState(TaskInvalidateAllViaCache.this, state.toViewModel());
            viewController.setComposings(state.typingStates);
            if (mIsFromUpdate) {
                viewController.scrollToTop();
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
        return "TaskInvalidateAllViaCache{"
                + "} " + super.toString();
    }


    /**
     * Carrier that moves everything the background job gathered into onSuccess as one object.
     */
    static final class CacheResult {
        public Member member;
        public DialogsHistory history;
        public MembersInfo membersInfo;
        public SparseArray<CharSequence> titles;
        public Map<Integer, List<MemberComposing>> typing;
    }

}
