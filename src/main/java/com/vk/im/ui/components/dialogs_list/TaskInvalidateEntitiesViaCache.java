/*
 * Runs as a queued UI task: onExecute reads the given users and groups from the cache on the IO
 * executor and posts the result or error back to onSuccess or onError. onSuccess merges the
 * members into the list's state, formats the titles of the chosen dialogs into state.drafts and
 * pushes a new view model to the view controller if one is attached. When the task is not marked
 * ready and the cache lacked some members, it asks the host to refresh the expired dialogs.
 * onCancel cancels the pending read.
 */
package com.vk.im.ui.components.dialogs_list;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.vk.core.extensions.SparseArrayExtensionsKt;
import com.vk.im.engine.ImEngine;
import com.vk.im.engine.commands.etc.GetMembersCommand;
import com.vk.im.engine.concurrent.ImExecutors;
import com.vk.im.engine.models.ContentIds;
import com.vk.im.engine.models.MembersInfo;
import com.vk.im.engine.models.Source;
import com.vk.im.engine.models.dialogs.DialogsHistory;
import com.vk.im.engine.utils.collection.IntCollection;
import com.vk.im.log.LogFactory;
import com.vk.im.log.Logger;
import com.vk.im.ui.components.common.CommonUiUtils;
import com.vk.im.ui.components.dialogs_list.formatters.DialogTitlesFormatter;
import com.vk.im.ui.components.dialogs_list.vc_impl.DialogsListViewController;
import com.vk.im.ui.utils.ui_queue_task.UiQueueTask;

import java.util.concurrent.Future;

/**
 * Reads members from the cache into the list's state and formats the titles again: of the dialogs
 * given, or of all when none are. A request not yet ready (its members not loaded from the network)
 * still missing some has them loaded.
 */
class TaskInvalidateEntitiesViaCache extends UiQueueTask<MembersInfo> {

    private static final Logger LOG = LogFactory.getLogger(TaskInvalidateEntitiesViaCache.class);

    private final DialogsListComponent host;
    private final IntCollection dialogIds;
    /**
     * The user and group ids to read, not the dialogs to retitle.
     */
    private final ContentIds source;
    /**
     * When true, members missing from the cache no longer lead to host.refreshExpired.
     */
    private final boolean ready;
    @Nullable
    private Future<?> future;

    private TaskInvalidateEntitiesViaCache(Builder b) {
        host = b.host;
        dialogIds = b.dialogIds;
        source = b.source;
        ready = b.ready;
    }

    @Override
    protected final void onExecute() {
        final ImEngine engine = host.getEngine();
        // Reads from Source.CACHE only; fetching what is missing is left to refreshExpired.
        final GetMembersCommand cmd = new GetMembersCommand.Builder().setIds(source).setSource(Source.CACHE).build();
        future = ImExecutors.INSTANCE.getIo2().submit(new Runnable() {
            @Override
            public void run() {
                try {
                    postResult(engine.executeBlocking(TaskInvalidateEntitiesViaCache.this, cmd));
                } catch (Exception e) {
                    postError(e);
                }
            }
        });
    }

    @Override
    protected final void onSuccess(MembersInfo info) {
        DialogsListState state = host.getState();
        state.membersInfo.mergeWith(info);
        DialogsHistory titled = state.history;
        // An empty id set retitles every dialog in the history; otherwise only the listed ones,
        // e.g. ids {5} over history ids 3, 5, 7 formats the title of dialog 5 alone.
        if (!dialogIds.isEmpty()) {
            titled = new DialogsHistory();
            for (int i = 0; i < state.history.list.size(); i++) {
                if (dialogIds.contains(state.history.list.get(i).getId())) {
                    titled.list.add(state.history.list.get(i));
                }
            }
        }
        // Titles are formatted with all members merged into the state so far, not just this
        // result.
        SparseArrayExtensionsKt.putAll(state.drafts, DialogTitlesFormatter.INSTANCE.format(titled, state.membersInfo.toSimpleInfo()));
        DialogsListViewController vc = host.getViewController();
        // With no view controller the state still changes; only the redraw is skipped.
        if (vc != null) {
            vc.applyState(this, state.toViewModel());
        }
        // A ready task, or a cache read that missed no member, stops here.
        if (!ready && info.hasMissed()) {
            host.refreshExpired(this);
        }
    }

    @Override
    protected final void onError(Throwable e) {
        LOG.error(e);
        // The error is always logged but shown to the user only while a view controller is
        // attached.
        if (host.getViewController() != null) {
            CommonUiUtils.showError(e);
        }
    }

    @Override
    protected final void onCancel() {
        if (future != null) {
            // Passing true lets a read already running on the IO thread be interrupted.
            future.cancel(true);
        }
    }

    /**
     * The fields go to the task unchecked; host, dialogIds and source must all be set, as
     * onExecute and onSuccess use each of them.
     */
    static final class Builder {
        private DialogsListComponent host;
        private IntCollection dialogIds;
        private ContentIds source;
        private boolean ready;

        Builder setHost(@NonNull DialogsListComponent host) {
            this.host = host;
            return this;
        }

        Builder setDialogIds(@NonNull IntCollection dialogIds) {
            this.dialogIds = dialogIds;
            return this;
        }

        Builder setSource(@NonNull ContentIds source) {
            this.source = source;
            return this;
        }

        Builder setReady(boolean ready) {
            this.ready = ready;
            return this;
        }

        TaskInvalidateEntitiesViaCache build() {
            return new TaskInvalidateEntitiesViaCache(this);
        }
    }
}
