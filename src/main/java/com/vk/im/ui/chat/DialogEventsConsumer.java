package com.vk.im.ui.chat;

import com.vk.im.engine.events.ChangedAction;
import com.vk.im.engine.events.EngineEvent;
import com.vk.im.engine.events.OnCacheClearEvent;
import com.vk.im.engine.events.OnResetEvent;
import com.vk.im.engine.models.Source;

import io.reactivex.functions.Consumer;

/**
 * Reloads the chat screen's dialog from the cache when the engine tells of a change to it, or
 * that its cache was cleared or reset.
 */
final class DialogEventsConsumer implements Consumer<EngineEvent> {

    private final int peerId;
    private final ChatFragment fragment;

    DialogEventsConsumer(int peerId, ChatFragment fragment) {
        this.peerId = peerId;
        this.fragment = fragment;
    }

    @Override
    public void accept(EngineEvent event) {
        boolean changed = event instanceof OnCacheClearEvent || event instanceof OnResetEvent
                || (event instanceof ChangedAction && ((ChangedAction) event).getMsgIds().indexOfKey(peerId) >= 0);
        if (changed) {
            fragment.requestDialog(Source.CACHE);
        }
    }
}
