package com.vk.im.ui.components.dialogs_list.vc_models;

/**
 * A list's scroll position: the first visible row and its top.
 */
public final class ScrollParams {
    public int position = 0;
    public int offsetY = 0;
}
