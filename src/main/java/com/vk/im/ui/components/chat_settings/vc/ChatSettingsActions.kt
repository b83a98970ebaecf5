package com.vk.im.ui.components.chat_settings.vc

import com.vk.im.engine.models.dialogs.DialogMember

/**
 * What the chat settings list's rows report. The four buttons of a popup's row report cancel,
 * confirm, retry and close, which the list's own rows have none of.
 */
interface ChatSettingsActions {
    fun onNotificationsToggle(enabled: Boolean)
    fun onAvatarClick()
    fun onAddMembersClick()
    fun onInviteLinkClick()
    fun onMembersClick()
    fun onLeaveClick()
    fun onClearHistoryClick()
    fun onTitleEditCancel()
    fun onMemberClick(member: DialogMember)
    fun onMemberMenuClick(member: DialogMember)
    fun onTitleSubmit(title: String)
    fun onTitleChange(title: String)
    fun onCancelClick() {}
    fun onConfirmClick() {}
    fun onRetryClick() {}
    fun onCloseClick() {}
}
