package com.vk.im.ui.components.dialogs_header.vc;

/**
 * What the dialogs list header says about the connection.
 */
public enum HeaderInfo {
    CONNECTED,
    REFRESHING,
    CONNECTING,
    WAIT_FOR_NETWORK
}
