/*
 * Forwards dialogs-list view events to a DialogsListComponent, one component call per event. Click
 * and long click depend on the component's selection mode: in OPEN, a click opens the dialog and a
 * long click shows actions; in CHOOSE, a click reports the dialog through onDialogInfo and a long
 * click does nothing. The other events pass their arguments straight through to the component.
 */
package com.vk.im.ui.components.dialogs_list;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.vk.im.engine.models.MembersSimpleInfo;
import com.vk.im.engine.models.dialogs.Dialog;
import com.vk.im.engine.models.dialogs.DialogsFilter;
import com.vk.im.ui.components.dialogs_list.vc_impl.DialogsListListener;

final class DialogsListListenerImpl implements DialogsListListener {
    @NonNull
    private final DialogsListComponent presenter;

    public DialogsListListenerImpl(@NonNull DialogsListComponent presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onFilterChange() {
        // The filter is set to ALL on every call, since the event carries no chosen filter.
        presenter.setFilter(DialogsFilter.ALL);
    }

    @Override
    public void onDialogLongClick(@NonNull Dialog dialog) {
        // Only OPEN reacts; every other mode drops the long click.
        switch (presenter.getSelectionMode()) {
            case OPEN:
                presenter.showActions(dialog);
                break;
            default:
                break;
        }
    }

    @Override
    public void onDialogClick(@NonNull Dialog dialog, @NonNull MembersSimpleInfo membersSimpleInfo) {
        // Modes other than OPEN and CHOOSE match no case, so the click is ignored.
        switch (presenter.getSelectionMode()) {
            case OPEN:
                presenter.openDialog(dialog, membersSimpleInfo);
                break;
            case CHOOSE:
                presenter.onDialogInfo(dialog, membersSimpleInfo);
                break;
        }
    }

    @Override
    public void onNotificationsChange(@NonNull Dialog dialog, boolean enabled){
        presenter.onDialogSoundChanged(dialog, enabled);
    }

    @Override
    public void onClearCancel() {
        presenter.cancelLoading();
    }

    @Override
    public void onReturn(Dialog dialog) {
        presenter.onDialogAction(dialog);
    }

    @Override
    public void onClearConfirm(@NonNull Dialog dialog){
        presenter.onDialogClick(dialog);
    }

    @Override
    public void onLeaveOrReturnCancel() {
        presenter.cancelLoadingCache();
    }

    @Override
    public void onCreateShortcut(@NonNull Dialog dialog) {
        presenter.createShortcut(dialog);
    }

    @Override
    public void onActionConfirmed(@NonNull Dialog dialog, boolean withClear){
        // The withClear flag reaches onDialogClickLeave unchanged.
        presenter.onDialogClickLeave(dialog, withClear);
    }

    @Override
    public void onScrollDown() {
        // Scrolling down starts a load-more on the component, and scrolling up ends it.
        presenter.onLoadMoreStart();
    }

    @Override
    public void onMsgsReceiveChange(@NonNull Dialog dialog, boolean enabled) {
        presenter.changeDialogMsgReceive(dialog, enabled);
    }

    @Override
    public void onScrollUp() {
        presenter.onLoadMoreEnd();
    }

    @Override
    public void onLoadMore(@Nullable Object payload) {
        // The payload, possibly null, goes unchanged to invalidateHistoryIfNeeded.
        presenter.invalidateHistoryIfNeeded(payload);
    }
}
