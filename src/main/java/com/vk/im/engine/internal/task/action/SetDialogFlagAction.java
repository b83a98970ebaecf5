/*
 * Sync action that sets the counters flag for the given id to true in dialog storage and marks
 * flag A on the change tracker.
 */
package com.vk.im.engine.internal.task.action;

import com.vk.im.engine.ImEngine2;
import com.vk.im.engine.internal.sync.ChangeDispatcher;
import com.vk.im.engine.internal.sync.ChangeTracker;
import com.vk.im.engine.internal.sync.SyncEvent;

public final class SetDialogFlagAction extends ChangeDispatcher {

    private final ImEngine2 engine;
    private final int dialogId;
    private final int id;

    public SetDialogFlagAction(ImEngine2 engine, int dialogId, int id) {
        this.engine = engine;
        this.dialogId = dialogId;
        this.id = id;
    }

    @Override
    protected final void handleChange(ChangeTracker change) {
        change.markFlagA(true);
    }

    @Override
    protected final void handleEvent(SyncEvent event) {
        // The flag is always set to true; this action never clears it.
        engine.getStorage().getDialogs().getCounters().setFlag(id, true);
    }
}
