package com.vk.im.ui.components.dialogs_list;

/**
 * What a click on a dialog does: OPEN opens it, CHOOSE hands it back as the chosen one.
 */
public enum SelectionMode {
    OPEN,
    CHOOSE
}
