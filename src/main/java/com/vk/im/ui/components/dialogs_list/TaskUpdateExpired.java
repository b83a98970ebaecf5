/*
 * A queued UI task that loads the dialogs of the list's current window and filter from the network
 * on the IO executor, discards what the command returns, and posts either null or the error back.
 * Success clears the history's expired set, ends the refreshing and loading state, and rebuilds
 * the list from the cache through the owner. Failure ends refreshing and loading too but leaves
 * the expired set as it was.
 */
package com.vk.im.ui.components.dialogs_list;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.vk.im.engine.ImEngine;
import com.vk.im.engine.commands.dialogs.DialogsGetArgs;
import com.vk.im.engine.commands.dialogs.DialogsGetCmd;
import com.vk.im.engine.concurrent.ImExecutors;
import com.vk.im.engine.models.Source;
import com.vk.im.log.LogFactory;
import com.vk.im.log.Logger;
import com.vk.im.ui.components.common.CommonUiUtils;
import com.vk.im.ui.utils.ui_queue_task.UiQueueTask;

import java.util.concurrent.Future;

/**
 * Loads the dialogs that may be out of date from the network (which stores them), then reads the
 * list again from the cache.
 */
class TaskUpdateExpired extends UiQueueTask<Object> {

    private static final Logger LOG = LogFactory.getLogger(TaskUpdateExpired.class);

    @NonNull
    private final DialogsListComponent owner;
    @NonNull
    private final DialogsListParams params;
    @Nullable
    private Future<?> future;

    TaskUpdateExpired(@NonNull DialogsListComponent owner, @NonNull DialogsListParams params) {
        this.owner = owner;
        this.params = params;
    }

    @Override
    protected final void onExecute() {
        final ImEngine engine = owner.getEngine();
        // Since and limit come from the params given at construction, while the filter is read
        // from the owner when the task runs.
        final DialogsGetArgs args = new DialogsGetArgs(params.getSince(), owner.getFilter(), params.getLimit(),
                Source.NETWORK, true, DialogsListComponent.getTag());
        future = ImExecutors.INSTANCE.getIo2().submit(new Runnable() {
            @Override
            public void run() {
                try {
                    engine.executeBlocking(TaskUpdateExpired.this, new DialogsGetCmd(args));
                    // The command's result is ignored: only success matters, since the list is
                    // read again from the cache afterwards.
                    postResult(null);
                } catch (Exception e) {
                    postError(e);
                }
            }
        });
    }

    @Override
    protected final void onSuccess(Object result) {
        DialogsListState state = owner.getState();
        state.history.expired.clear();
        state.refreshing = false;
        owner.setLoading(false);
        owner.invalidateAllViaCache(this);
    }

    @Override
    protected final void onError(Throwable e) {
        LOG.error(e);
        // Refreshing and loading are cleared on failure too, so the list does not stay in its
        // loading state.
        owner.getState().refreshing = false;
        owner.setLoading(false);
        if (owner.getViewController() != null) {
            CommonUiUtils.showError(e);
        }
    }

    @Override
    protected final void onCancel() {
        if (future != null) {
            future.cancel(true);
        }
    }
}
