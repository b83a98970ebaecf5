package com.vk.im.ui.components.dialogs_header;

import android.support.annotation.NonNull;
import android.support.annotation.UiThread;

import com.vk.im.engine.events.SyncEvent;

import io.reactivex.functions.Consumer;

/**
 * On a SyncEvent (the engine's data is being replaced) the header works out its info again.
 */
@UiThread
final class SyncStateHandler implements Consumer<SyncEvent> {
    @NonNull
    private final DialogsHeader owner;

    SyncStateHandler(@NonNull DialogsHeader owner) {
        this.owner = owner;
    }

    @Override
    public void accept(SyncEvent event) {
        owner.updateHeader();
    }
}
