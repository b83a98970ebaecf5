/*
 * Removes a member's composing entry for one dialog from the host's shared typing map, as the
 * counterpart of the begin task. onExecute posts immediately, so the work happens in onSuccess,
 * and the view controller is told only when something was actually removed.
 */
package com.vk.im.ui.components.dialogs_list;

import android.support.annotation.NonNull;

import com.vk.im.engine.models.typing.MemberComposing;
import com.vk.im.log.LogFactory;
import com.vk.im.log.Logger;
import com.vk.im.ui.components.common.CommonUiUtils;
import com.vk.im.ui.components.dialogs_list.vc_impl.DialogsListViewController;
import com.vk.im.ui.utils.ui_queue_task.UiQueueTask;

import java.util.List;
import java.util.Map;

class TaskInvalidateComposingEndFromEvent extends UiQueueTask {

    private static final Logger LOG = LogFactory.getLogger(TaskInvalidateComposingEndFromEvent.class);

    @NonNull
    private final DialogsListComponent mHost;

    private final int mDialogId;

    @NonNull
    private final MemberComposing mMember;

    public TaskInvalidateComposingEndFromEvent(@NonNull DialogsListComponent host, int dialogId, @NonNull MemberComposing member) {
        mHost = host;
        mDialogId = dialogId;
        mMember = member;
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
        postResult(null);
    }

    @Override
    protected final void onSuccess(Object result) {
        final DialogsListState state = mHost.getState();
        final Map<Integer, List<MemberComposing>> typingStates = state.typingStates;
        final DialogsListViewController viewController = mHost.getViewController();

        boolean changed = false;

        if (typingStates.containsKey(mDialogId)) {
            List<MemberComposing> members = typingStates.get(mDialogId);

            // remove returns false when the member was not in the list, and that false suppresses
            // the redraw below.
            changed = members.remove(mMember);
            // Dropping the key once its list is empty keeps the map free of empty lists, so the
            // begin task's containsKey check creates a fresh list next time.
            if (members.isEmpty()) {
                typingStates.remove(mDialogId);
            }
        }

        // An unknown dialog id leaves changed false, so the view is not updated.
        if (viewController != null && changed) {
            viewController.setComposings(typingStates);
        }
    }

    @Override
    public String toString() {
        return "TaskInvalidateComposingEndFromEvent{"
                + "dialogId=" + mDialogId
                + ", composing=" + mMember
                + "}";
    }

}
