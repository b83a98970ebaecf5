package com.vk.im.ui.components.dialogs_header;

import com.vk.im.ui.components.dialogs_header.vc.HeaderInfo;

/**
 * Told each time the dialogs list header's connection info is worked out again.
 */
public interface HeaderStateListener {
    void onHeaderInfoChanged(HeaderInfo headerInfo);
}
