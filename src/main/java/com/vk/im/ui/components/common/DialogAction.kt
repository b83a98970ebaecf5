package com.vk.im.ui.components.common

/**
 * An action offered on a dialog (chat header menu, dialogs list menu, profile). DialogActionsListView
 * uses the ordinal as the item id.
 */
enum class DialogAction {
    OPEN_USER_PROFILE,
    OPEN_GROUP_PROFILE,
    CHAT_SETTINGS,
    PINNED_MSG_HIDE,
    PINNED_MSG_SHOW,
    PINNED_MSG_DETACH,
    SHOW_ATTACHES,
    CHANNEL_INVITE_LINK,
    NOTIFICATIONS_ON,
    NOTIFICATIONS_OFF,
    MSGS_RECEIVE_ENABLED_ON,
    MSGS_RECEIVE_ENABLED_OFF,
    CLEAR_HISTORY,
    CLEAR_HISTORY_AND_LEAVE,
    LEAVE,
    LEAVE_CHANNEL,
    RETURN,
    RETURN_TO_CHANNEL,
    CREATE_SHORTCUT,
    AUDIO_BTN_AUDIO_CALL,
    AUDIO_BTN_VIDEO_CALL,
    VIDEO_BTN_VIDEO_CALL,
    VIDEO_BTN_AUDIO_CALL
}
