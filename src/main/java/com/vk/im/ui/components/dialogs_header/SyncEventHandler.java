/*
 * Feeds the sync state of each DialogSyncEvent into its owning DialogsHeader, which redraws the
 * header; DialogsHeader.subscribeToEvents subscribes it on the main thread.
 */
package com.vk.im.ui.components.dialogs_header;

import android.support.annotation.NonNull;
import android.support.annotation.UiThread;

import com.vk.im.engine.events.DialogSyncEvent;

import io.reactivex.functions.Consumer;

@UiThread
final class SyncEventHandler implements Consumer<DialogSyncEvent> {
    @NonNull
    private final DialogsHeader owner;

    public SyncEventHandler(@NonNull DialogsHeader owner) {
        this.owner = owner;
    }

    @Override
    public void accept(DialogSyncEvent event) throws Exception {
        owner.setSyncState(event.syncState);
    }
}
