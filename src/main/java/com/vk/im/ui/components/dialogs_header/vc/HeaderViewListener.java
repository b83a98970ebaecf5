package com.vk.im.ui.components.dialogs_header.vc;

/**
 * Receives the dialogs list header's events; it declares none yet.
 */
public interface HeaderViewListener {
}
