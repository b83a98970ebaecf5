/*
 * Passes each view callback of the chat settings screen straight to the ChatSettingsPresenter
 * method of the same name, with its arguments unchanged. It adds no checks or state of its own, so
 * any rule about when an action is allowed lives in the presenter. The annotation marks these
 * calls for the UI thread.
 */
package com.vk.im.ui.components.chat_settings;

import android.support.annotation.UiThread;

import com.vk.im.engine.models.dialogs.DialogMember;
import com.vk.im.ui.components.chat_settings.vc.ChatSettingsVCPresenter;
import com.vk.im.ui.components.common.AvatarAction;

@UiThread
public final class ChatSettingsForwarder implements ChatSettingsVCPresenter {
    /**
     * Set once in the constructor. Every callback relies on it being non-null, since none of them
     * checks it.
     */
    private final ChatSettingsPresenter presenter;
    public ChatSettingsForwarder(ChatSettingsPresenter chatSettingsPresenter) {
        this.presenter = chatSettingsPresenter;
    }

    @Override
    public void onBackClick() {
        this.presenter.onBackClick();
    }

    @Override
    public void onMemberRemoveClick(DialogMember dialogMember) {
        this.presenter.onMemberRemoveClick(dialogMember);
    }

    @Override
    public void onMemberClick(DialogMember dialogMember) {
        this.presenter.onMemberClick(dialogMember);
    }

    @Override
    public void onAvatarActionClick(AvatarAction avatarAction) {
        this.presenter.onAvatarActionClick(avatarAction);
    }

    /**
     * Click and confirm are forwarded as separate events, which leaves any confirm step to the
     * presenter.
     */
    @Override
    public void onAvatarActionConfirm(AvatarAction avatarAction) {
        this.presenter.onAvatarActionConfirm(avatarAction);
    }

    @Override
    public void onTitleChange(String title) {
        this.presenter.onTitleChange(title);
    }

    @Override
    public void onDescriptionChange(String description) {
        this.presenter.onDescriptionChange(description);
    }

    /**
     * Both the flag and the time go through as given; no unit or range is checked here.
     */
    @Override
    public void onNotificationsChange(boolean enabled, long time) {
        this.presenter.onNotificationsChange(enabled, time);
    }

    @Override
    public void onEditClick() {
        this.presenter.onEditClick();
    }

    @Override
    public void onAddMemberClick() {
        this.presenter.onAddMemberClick();
    }

    @Override
    public void onShowAllMembersClick() {
        this.presenter.onShowAllMembersClick();
    }

    @Override
    public void onInviteLinkClick() {
        this.presenter.onInviteLinkClick();
    }

    @Override
    public void onAttachesClick() {
        this.presenter.onAttachesClick();
    }

    @Override
    public void onNotificationsClick() {
        this.presenter.onNotificationsClick();
    }

    @Override
    public void onClearHistoryClick() {
        this.presenter.onClearHistoryClick();
    }

    @Override
    public void onLeaveClick() {
        this.presenter.onLeaveClick();
    }

    @Override
    public void onReturnClick() {
        this.presenter.onReturnClick();
    }

    /**
     * Retry and error dismissal are passed on with no check that an error is currently shown.
     */
    @Override
    public void onRetryClick() {
        this.presenter.onRetryClick();
    }

    @Override
    public void onErrorDismiss() {
        this.presenter.onErrorDismiss();
    }
}
