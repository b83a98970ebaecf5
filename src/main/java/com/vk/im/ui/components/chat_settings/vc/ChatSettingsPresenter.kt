/*
 * Lists the calls the chat settings view makes on its presenter: clicks, title edits, retry, and
 * one cancel per kind of change. ChatSettingsPresenter maps each cancel to stopping the change in
 * flight.
 */
package com.vk.im.ui.components.chat_settings.vc

import com.vk.im.engine.models.dialogs.DialogMember
import com.vk.im.ui.components.common.AvatarAction

/**
 * What the chat settings view asks of the screen's presenter.
 */
interface ChatSettingsPresenter {
    fun onAvatarClick()
    fun onAvatarAction(action: AvatarAction)
    fun onAvatarActionCancel(action: AvatarAction)
    fun onTitleChange(title: String)
    fun onTitleEditCancel()
    fun onTitleSubmit(title: String)
    fun onChangeCancel()
    fun onAddMembersClick()
    fun onInviteCancel()
    fun onInviteLinkClick()
    fun onMembersClick()
    fun onMemberClick(member: DialogMember)
    fun onMemberMenuClick(member: DialogMember)
    fun onKickCancel()
    /**
     * time is added to the current time; ChatSettingsPresenter passes -1 as the end when enabled
     * is true or time is negative.
     */
    fun onNotificationsChange(enabled: Boolean, time: Long)
    fun onClearHistoryClick()
    fun onLeaveConfirm()
    fun onLeaveCancel()
    fun onReturnCancel()
    fun onRetryClick()
}
