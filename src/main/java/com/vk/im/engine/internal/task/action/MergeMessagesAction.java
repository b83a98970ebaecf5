/*
 * Sync action that merges the stored messages of one dialog, picked by dialog id and local id, by
 * building a MessageDelegates query and running MessagesMerger on the engine. The change tracker
 * only gets flag A, not the affected ids.
 */
package com.vk.im.engine.internal.task.action;

import com.vk.im.engine.ImEngine2;
import com.vk.im.engine.internal.merge.messages.MessagesMerger;
import com.vk.im.engine.internal.sync.ChangeDispatcher;
import com.vk.im.engine.internal.sync.ChangeTracker;
import com.vk.im.engine.internal.sync.SyncEvent;
import com.vk.im.engine.internal.storage.delegates.messages.MessageDelegates;
import com.vk.im.engine.models.Weight;

public final class MergeMessagesAction extends ChangeDispatcher {

    private final ImEngine2 engine;
    private final int dialogId;
    private final int localId;

    public MergeMessagesAction(ImEngine2 engine, int dialogId, int localId) {
        this.engine = engine;
        this.dialogId = dialogId;
        this.localId = localId;
    }

    @Override
    protected final void handleChange(ChangeTracker change) {
        change.markFlagA(true);
    }

    @Override
    protected final void handleEvent(SyncEvent event) {
        // The query is built on each event from the stored ids with the minimum weight, so every
        // handleEvent call merges afresh.
        MessageDelegates storage = new MessageDelegates.Builder()
            .setDialogId(dialogId)
            .setWeight(Weight.minimum())
            .setLocalId(localId)
            .build();
        final MessagesMerger messagesMerger = new MessagesMerger(storage, false, 2);
        messagesMerger.merge(engine);
    }
}
