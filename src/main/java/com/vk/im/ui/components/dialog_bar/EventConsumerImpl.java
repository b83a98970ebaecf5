package com.vk.im.ui.components.dialog_bar;

import com.vk.im.engine.events.DialogsAction;
import com.vk.im.engine.events.EngineEvent;
import com.vk.im.engine.events.OnCacheClearEvent;
import com.vk.im.engine.events.OnResetEvent;

import io.reactivex.functions.Consumer;

/**
 * Hands the dialog bar the dialogs the engine tells of as changed, and loads the bar again when the
 * engine's cache was cleared or reset.
 */
final class EventConsumerImpl implements Consumer<EngineEvent> {

    private final DialogBarPresenter presenter;

    EventConsumerImpl(DialogBarPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void accept(EngineEvent event) {
        if (event instanceof DialogsAction) {
            presenter.updateDialogs(((DialogsAction) event).getDialogs());
        } else if (event instanceof OnCacheClearEvent || event instanceof OnResetEvent) {
            presenter.reload();
        }
    }
}
