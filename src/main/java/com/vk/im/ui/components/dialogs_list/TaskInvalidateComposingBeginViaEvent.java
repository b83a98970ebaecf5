/*
 * Records that a member started composing in one dialog. It updates the shared typing map in the
 * host's state and redraws the composing indicators only when the map really changed. onExecute
 * does no work and posts at once, so all the logic runs in onSuccess, which finally asks the host
 * to load the member if that member's info is missing.
 */
package com.vk.im.ui.components.dialogs_list;

import android.support.annotation.NonNull;

import com.vk.im.engine.models.typing.MemberComposing;
import com.vk.im.log.LogFactory;
import com.vk.im.log.Logger;
import com.vk.im.ui.components.common.CommonUiUtils;
import com.vk.im.ui.components.dialogs_list.vc_impl.DialogsListViewController;
import com.vk.im.ui.utils.ui_queue_task.UiQueueTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class TaskInvalidateComposingBeginViaEvent extends UiQueueTask {

    private static final Logger LOG = LogFactory.getLogger(TaskInvalidateComposingBeginViaEvent.class);

    @NonNull
    private final DialogsListComponent mHost;

    private final int mDialogId;

    @NonNull
    private final MemberComposing mMember;

    public TaskInvalidateComposingBeginViaEvent(@NonNull DialogsListComponent host, int dialogId, @NonNull MemberComposing member) {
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
        // There is nothing to compute, so posting null straight away passes control to onSuccess.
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

            // indexOf finds the member through MemberComposing's equals.
            int idx = members.indexOf(mMember);
            if (idx < 0) {
                members.add(mMember);
                changed = true;
            } else {
                MemberComposing prevMember = members.get(idx);
                // A matching member with a different composing type is removed and appended at the
                // end, so [A, B] receiving A with a new type becomes [B, A]. With the same type
                // the list stays as it is and no redraw follows.
                if (prevMember.getComposingType() != mMember.getComposingType()) {
                    members.remove(idx);
                    members.add(mMember);
                    changed = true;
                }
            }
        } else {
            List<MemberComposing> members = new ArrayList<>();
            members.add(mMember);
            typingStates.put(mDialogId, members);
            changed = true;
        }

        if (viewController != null && changed) {
            viewController.setComposings(typingStates);
        }

        // Checked even when nothing changed, so an unknown member is still requested for its info.
        if (state.membersInfo.isMissing(mMember.getMember())) {
            mHost.loadMember(mMember.getMember());
        }
    }

    @Override
    public String toString() {
        return "TaskInvalidateComposingBeginViaEvent{"
                + "dialogId=" + mDialogId
                + ", member=" + mMember
                + "}";
    }

}
