package com.vk.im.ui.components.dialogs_list;

/**
 * Where the dialogs list's filter was changed from, for the statistics.
 */
public enum ChangeFilterSource {
    LIST_UNREAD_EMPTY,
    LIST_UNREAD_WITH_ITEMS
}
