/*
 * Fetches member entities from the network in the background. Once they arrive, it hands the host
 * a ready pending request for the same ids through invalidateEntities. onExecute starts an async
 * engine command and turns its completion into postResult(true) or postError, while an empty id
 * set short-circuits with false. onSuccess acts only on true, and onCancel disposes the
 * subscription kept in mDisposable.
 */
package com.vk.im.ui.components.dialogs_list;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.vk.im.engine.ImEngine;
import com.vk.im.engine.commands.etc.GetMembersCommand;
import com.vk.im.engine.models.ContentIds;
import com.vk.im.engine.models.Source;
import com.vk.im.log.LogFactory;
import com.vk.im.log.Logger;
import com.vk.im.ui.components.common.CommonUiUtils;
import com.vk.im.ui.utils.ui_queue_task.UiQueueTask;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.BiConsumer;

/**
 * Загрузить недостающую сущность в фоновом режиме из сети.
 */
class TaskInvalidateEntityViaNetwork extends UiQueueTask {

    private static final Logger LOG = LogFactory.getLogger(TaskInvalidateEntityViaNetwork.class);

    @NonNull
    private final DialogsListComponent mHost;

    @NonNull
    private final ContentIds mMemberIds;

    @Nullable
    private Disposable mDisposable;

    public TaskInvalidateEntityViaNetwork(@NonNull DialogsListComponent host, @NonNull ContentIds memberIds) {
        mHost = host;
        mMemberIds = memberIds;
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
        final Object tag = DialogsListComponent.getTag();

        if (!mMemberIds.isEmpty()) {
            // The request waits for the network and carries the component's tag as its changer
            // tag.
            GetMembersCommand cmd = new GetMembersCommand.Builder()
                    .setIds(mMemberIds)
                    .setSource(Source.NETWORK)
                    .setAwaitNetwork(true)
                    .setChangerTag(tag)
                    .build();
            mDisposable = engine.executeAsync(this, cmd)
                    .subscribe(new BiConsumer<Object, Throwable>() {
                        @Override
                        public void accept(Object dummy, Throwable e) throws Exception {
                            if (e == null) {
                                postResult(true);
                            } else {
                                postError(e);
                            }
                        }
                    });
        } else {
            // No ids means there is nothing to fetch, and false tells onSuccess to skip the host
            // call.
            postResult(false);
        }
    }

    @Override
    protected final void onSuccess(Object result) {
        boolean reexecute = (boolean) result;
        if (reexecute) {
            DialogsListState.PendingRequest request = new DialogsListState.PendingRequest(mMemberIds);
            // The request is marked ready and carries this task as payload before it is passed to
            // the host.
            request.ready = true;
            request.payload = this;
            mHost.invalidateEntities(request);
        }
    }

    @Override
    protected final void onCancel() {
        if (mDisposable != null) {
            // Disposing ends the subscription so its callback no longer posts. The field stays
            // null when onExecute took the empty-ids path or has not run.
            mDisposable.dispose();
        }
    }

    @Override
    public String toString() {
        return "TaskInvalidateEntityViaNetwork{"
                + "mMembersIds=" + mMemberIds
                + "} " + super.toString();
    }

}
