/*
 * Runs DialogReturnCmd for one dialog on a background executor and discards whatever the command
 * returns. On success, onSuccess dismisses the progress shown by the view controller and calls
 * refreshExpired. On failure, onError logs the error, then dismisses the progress and shows the
 * error when a view controller is attached. onCancel cancels the future with interruption.
 */
package com.vk.im.ui.components.dialogs_list;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.vk.im.engine.ImEngine;
import com.vk.im.engine.commands.dialogs.DialogReturnCmd;
import com.vk.im.engine.concurrent.ImExecutors;
import com.vk.im.log.LogFactory;
import com.vk.im.log.Logger;
import com.vk.im.ui.components.common.CommonUiUtils;
import com.vk.im.ui.components.dialogs_list.vc_impl.DialogsListViewController;
import com.vk.im.ui.utils.ui_queue_task.UiQueueTask;

import java.util.concurrent.Future;

class TaskReturnToDialogViaNetwork extends UiQueueTask {

    private static final Logger log = LogFactory.getLogger(TaskReturnToDialogViaNetwork.class);


    @NonNull
    private final DialogsListComponent owner;
    @NonNull
    private final int dialogId;
    @Nullable
    private Future<?> future;


    public TaskReturnToDialogViaNetwork(@NonNull DialogsListComponent owner, @NonNull int dialogId) {
        this.owner = owner;
        this.dialogId = dialogId;
        this.future = null;
    }

    @Override
    protected final void onError(Throwable e) {
        log.error(e);
        DialogsListViewController vc = owner.getViewController();
        if (vc != null) {
            // Progress is dismissed on failure too, so it does not stay on screen after the error
            // is shown.
            vc.dismissProgress();
            CommonUiUtils.showError(e);
        }
    }

    @Override
    protected final void onExecute() {
        final ImEngine engine = owner.getEngine();
        final Object tag = DialogsListComponent.getTag();
        future = ImExecutors.INSTANCE.getIo2().submit(new Runnable() {
            @Override
            public final void run() {
                try {
                    // Return to dialog
                    DialogReturnCmd cmd = new DialogReturnCmd(dialogId, false, tag);
                    engine.executeBlocking(TaskReturnToDialogViaNetwork.this, cmd);

                    // Return result into UI thread
                    postResult(null);
                } catch (Exception e) {
                    postError(e);
                }
            }
        });
    }

    @Override
    protected final void onSuccess(Object o) {
        DialogsListViewController vc = owner.getViewController();
        if (vc != null) {
            // Both outcomes dismiss the progress, but only success goes on to refreshExpired.
            vc.dismissProgress();
        }

        // Register result
        owner.refreshExpired(this);
    }

    @Override
    protected final void onCancel() {
        // Interrupts the blocking call if it is still running. The future is null until onExecute
        // has submitted the work.
        if (future != null) {
            future.cancel(true);
        }
    }


    @Override
    public String toString() {
        return "TaskReturnToDialogViaNetwork{" +
                "mDialogId=" + dialogId +
                '}' + ' ' + super.toString();
    }

}
