/*
 * Runs a single MessageCommand for one dialog on the second io executor as a UI queue task. On
 * success it dismisses progress and hands the task to the component's refreshExpired. On failure
 * it logs and, when a view controller exists, dismisses progress and shows the error. The Future
 * from submit is kept so onCancel can cancel it with interruption.
 */
package com.vk.im.ui.components.dialogs_list;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.vk.im.engine.ImEngine;
import com.vk.im.engine.commands.messages.MessageCommand;
import com.vk.im.engine.concurrent.ImExecutors;
import com.vk.im.log.LogFactory;
import com.vk.im.log.Logger;
import com.vk.im.ui.components.common.CommonUiUtils;
import com.vk.im.ui.components.dialogs_list.vc_impl.DialogsListViewController;
import com.vk.im.ui.utils.ui_queue_task.UiQueueTask;

import java.util.concurrent.Future;

class ClearDialogTask extends UiQueueTask {

    private final static Logger LOG = LogFactory.getLogger(ClearDialogTask.class);

    @NonNull
    private final DialogsListComponent component;

    @NonNull
    private final int dialogId;

    @Nullable
    private Future<?> pendingTask;

    /**
     * Both arguments are only stored; no work starts until onExecute.
     */
    public ClearDialogTask(@NonNull DialogsListComponent component, @NonNull int dialogId) {
        this.component = component;
        this.dialogId = dialogId;
        this.pendingTask = null;
    }

    @Override
    protected void onError(Throwable faultException) {
        LOG.error(faultException);
        DialogsListViewController vc = (DialogsListViewController) component.getViewController();
        if (vc != null) {
            vc.dismissProgress();
            CommonUiUtils.showError(faultException);
        }
    }

    @Override
    protected void onExecute() {
        ImEngine engine = component.getEngine();
        // The tag is read on the calling thread before submit, and the runnable captures it.
        final Object tag = DialogsListComponent.getTag();
        pendingTask = ImExecutors.INSTANCE.getIo2().submit(new Runnable() {
            @Override
            public void run() {
                try {
                    MessageCommand commandDeleteMsg = new MessageCommand(dialogId, false, tag);
                    // If the command throws, postResult is skipped and postError receives the
                    // exception.
                    engine.executeBlocking(ClearDialogTask.this, commandDeleteMsg);

                    postResult(null);
                } catch (Exception e) {
                    postError(e);
                }
            }
        });
    }

    @Override
    protected void onSuccess(Object o) {
        DialogsListViewController vc = (DialogsListViewController) component.getViewController();
        if (vc != null) {
            vc.dismissProgress();
        }
        // Called even when the view controller is null; only the dismissal needs the controller.
        component.refreshExpired(this);
    }

    @Override
    protected void onCancel() {
        // Still null before onExecute has submitted, in which case cancelling is a no-op.
        if (pendingTask != null) {
            pendingTask.cancel(true);
        }
    }

    @Override
    public String toString() {
        // Only the dialog id is printed, followed by the base class's string.
        return "TaskClearDialogViaNetwork{" +
                "mDialogId=" + dialogId +
                "} " + super.toString();
    }
}
