package com.vk.im.ui.components.dialog_header;

import com.vk.im.engine.models.messages.Msg;

import java.util.List;

/**
 * What the chat header asks of its screen.
 */
public interface HeaderCallback {
    void onForward(List<? extends Msg> msgs);

    void onScrollToBottom();

    /**
     * The selection of messages was cancelled.
     */
    void onCancel();

    void onBack();
}
