/*
 * Sync action that writes one entry update (id, value and data) into the users store and reports
 * the same id and value to the change tracker.
 */
package com.vk.im.engine.internal.task.action;

import com.vk.im.engine.ImEngine2;
import com.vk.im.engine.internal.sync.ChangeDispatcher;
import com.vk.im.engine.internal.sync.ChangeTracker;
import com.vk.im.engine.internal.sync.SyncEvent;
import com.vk.im.engine.models.updates.EntryUpdate;

public final class SaveEntryAction extends ChangeDispatcher {

    private final ImEngine2 engine;
    private final EntryUpdate entry;

    public SaveEntryAction(ImEngine2 engine, EntryUpdate entry) {
        this.engine = engine;
        this.entry = entry;
    }

    @Override
    protected final void handleChange(ChangeTracker change) {
        // The data part is saved but not reported; only the id and value reach the tracker.
        change.addChangedId(entry.getId(), entry.getValue());
    }

    @Override
    protected final void handleEvent(SyncEvent event) {
        engine.getStorage().getUsers().save(entry.getId(), entry.getValue(), entry.getData());
    }
}
