/*
 * Names the chat settings view's events as ChatSettingsForwarder relays them.
 * ChatSettingsPresenter in the chat_settings package has methods under these names, most of which
 * call its own handlers.
 */
package com.vk.im.ui.components.chat_settings.vc

import com.vk.im.engine.models.dialogs.DialogMember
import com.vk.im.ui.components.common.AvatarAction

/**
 * The chat settings view's events as ChatSettingsForwarder relays them.
 */
interface ChatSettingsVCPresenter {
    fun onBackClick()
    fun onMemberRemoveClick(dialogMember: DialogMember)
    fun onMemberClick(dialogMember: DialogMember)
    fun onAvatarActionClick(avatarAction: AvatarAction)
    fun onAvatarActionConfirm(avatarAction: AvatarAction)
    fun onTitleChange(title: String)
    fun onDescriptionChange(description: String)
    fun onNotificationsChange(enabled: Boolean, time: Long)
    fun onEditClick()
    fun onAddMemberClick()
    fun onShowAllMembersClick()
    fun onInviteLinkClick()
    fun onAttachesClick()
    /**
     * Takes no argument; ChatSettingsPresenter works out the toggle from the chat's current mute
     * state.
     */
    fun onNotificationsClick()
    fun onClearHistoryClick()
    fun onLeaveClick()
    fun onReturnClick()
    fun onRetryClick()
    fun onErrorDismiss()
}
