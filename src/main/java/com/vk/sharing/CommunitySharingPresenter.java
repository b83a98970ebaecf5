package com.vk.sharing;

import android.support.annotation.NonNull;

import com.vk.core.util.ToastUtils;
import com.vk.sharing.picker.GroupPickerInfo;
import com.vk.sharing.target.Target;
import com.renrero.next.R;

import java.util.ArrayList;
import java.util.Collections;

/**
 * "To a community": the communities one may post to (with the one the shared thing comes from, when the host names
 * it), one of them picked, and the comment published with the shared thing on its wall. Back returns to the
 * dialogs, which drop the community from the selection.
 */
final class CommunitySharingPresenter extends BaseSharingPresenter {

    CommunitySharingPresenter(@NonNull DialogSharingPresenter previous) {
        super(previous);
        SharingTransitions.beginTransition(view);
        view.setTitle(resolveString(R.string.sharing_action_button_label2));
        view.setSubtitle(null);
        view.setEmptyText(resolveString(R.string.sharing_empty_groups));
        view.setErrorMessage(resolveString(R.string.sharing_error_loading_groups));
        view.showBackButton();
        view.showSendPanel();
        view.setSendButtonCount(0);
        if (targets.isExtraTargetsLoaded()) {
            view.setTargets(targets.getExtraTargets());
            view.showContent();
        } else {
            load();
        }
    }

    private void load() {
        if (!selection.getGroupsLoading()) {
            GroupPickerInfo info = host.getGroupPickerInfo();
            if (info != null && info.groupId != 0) {
                selection.loadRemoteTargets(info.groupId);
            } else {
                selection.loadDefaultGroups();
            }
        }
        view.showProgress();
    }

    @Override
    public final void onExtraTargetsLoaded(@NonNull ArrayList<Target> targets) {
        super.onExtraTargetsLoaded(targets);
        view.setTargets(this.targets.getExtraTargets());
        view.showContent();
    }

    @Override
    public final void onGroupsError() {
        view.showError();
    }

    /** One community at a time: picking another drops the one picked before. */
    @Override
    public final void onTargetClick(@NonNull Target target, int position) {
        ArrayList<Target> communities = targets.getExtraTargets();
        for (int i = 0; i < communities.size(); i++) {
            Target other = communities.get(i);
            if (!other.equals(target) && targets.isSelected(other)) {
                targets.toggleSelection(other);
                view.updateItem(i);
            }
        }
        targets.toggleSelection(target);
        view.updateItem(position);
        view.setSubtitle(targets.isSelected(target) ? target.title : null);
    }

    @Override
    public final void onSendClick() {
        for (Target community : targets.getExtraTargets()) {
            if (targets.isSelected(community)) {
                host.publish(view.getCommentText(), Collections.singletonList(community));
                view.dismiss();
                return;
            }
        }
        ToastUtils.show(resolveString(R.string.sharing_toast_choose_group));
    }

    @Override
    public final void onRetryClick() {
        load();
    }

    @Override
    public final void onBackClick() {
        host.setPresenter(new DialogSharingPresenter(this));
    }
}
