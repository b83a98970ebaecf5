package com.vk.im.ui.components.dialogs_list;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.vk.im.engine.models.MembersSimpleInfo;
import com.vk.im.engine.models.dialogs.Dialog;
import com.vk.im.engine.models.dialogs.DialogsFilter;
import com.vk.im.ui.components.dialogs_list.vc_impl.DialogsListListener;

/**
 * Routes view events to DialogsListComponent. Click handling depends on the component's selection
 * mode.
 */
final class DialogsListListenerImpl implements DialogsListListener {
    @NonNull
    private final DialogsListComponent presenter;

    public DialogsListListenerImpl(@NonNull DialogsListComponent presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onShowAllClick() {
        presenter.setFilter(DialogsFilter.ALL);
    }

    @Override
    public void onDialogLongClick(@NonNull Dialog dialog) {
        // A long click shows the dialog actions only in OPEN mode; every other mode ignores it.
        switch (presenter.getSelectionMode()) {
            case OPEN:
                presenter.showDialogActions(dialog);
                break;
            default:
                break;
        }
    }

    @Override
    public void onDialogClick(@NonNull Dialog dialog, @NonNull MembersSimpleInfo membersSimpleInfo) {
        // OPEN opens the dialog and CHOOSE returns it as the chosen one; any other mode ignores
        // the click.
        switch (presenter.getSelectionMode()) {
            case OPEN:
                presenter.openDialog(dialog, membersSimpleInfo);
                break;
            case CHOOSE:
                presenter.chooseDialog(dialog, membersSimpleInfo);
                break;
        }
    }

    @Override
    public void onDialogMuteChange(@NonNull Dialog dialog, boolean isMuted){
        presenter.changeDialogMute(dialog, isMuted);
    }

    @Override
    public void onCancelLoading() {
        presenter.cancelLoading();
    }

    @Override
    public void onDialogReadClick(Dialog dialog) {
        presenter.markDialogAsRead(dialog);
    }

    @Override
    public void onDialogClearConfirm(@NonNull Dialog dialog, boolean isLeave){
        presenter.confirmDialogClear(dialog, isLeave);
    }

    @Override
    public void onCancelLoadingCache() {
        presenter.cancelLoadingCache();
    }

    @Override
    public void onDialogClearClick(@NonNull Dialog dialog) {
        presenter.askDialogClear(dialog);
    }

    @Override
    public void onDialogLeaveConfirm(@NonNull Dialog dialog, boolean isLeave){
        presenter.confirmDialogLeave(dialog, isLeave);
    }

    @Override
    public void onLoadMoreStart() {
        presenter.onLoadMoreStart();
    }

    @Override
    public void onDialogLeaveClick(@NonNull Dialog dialog) {
        presenter.askDialogLeave(dialog);
    }

    @Override
    public void onLoadMoreEnd() {
        presenter.onLoadMoreEnd();
    }

    @Override
    public void onRequestUpdate(@Nullable Object payload) {
        presenter.requestUpdate(payload);
    }
}
