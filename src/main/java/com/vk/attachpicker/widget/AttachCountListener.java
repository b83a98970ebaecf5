package com.vk.attachpicker.widget;

/**
 * Hears how many entries of a picker are selected, after each change.
 */
public interface AttachCountListener {
    void onAttachCountChanged(int count);
}
