/*
 * Sync action that reads the stored count for key inside one storage transaction and writes the
 * given state for that key only when the count is positive. The count it read is then reported
 * against id to the change tracker.
 */
package com.vk.im.engine.internal.task.action;

import com.vk.im.engine.ImEngine2;
import com.vk.im.engine.internal.sync.ChangeDispatcher;
import com.vk.im.engine.internal.sync.ChangeTracker;
import com.vk.im.engine.internal.sync.SyncEvent;
import com.vk.im.engine.internal.storage.StorageManager;
import com.vk.im.engine.internal.storage.StorageTransaction;

import kotlin.Unit;

public final class UpdateCounterAction extends ChangeDispatcher {

    private final ImEngine2 engine;
    private final int id;
    private final int key;
    private final boolean value;

    /**
     * Count read by the last handleEvent; it is 0 until then, so handleChange reports nothing
     * before the event has run.
     */
    private int count;

    public UpdateCounterAction(ImEngine2 engine, int id, int key, boolean value) {
        this.engine = engine;
        this.id = id;
        this.key = key;
        this.value = value;
    }

    @Override
    protected final void handleChange(ChangeTracker change) {
        if (count > 0) {
            change.addChangedId(id, count);
        }
    }

    @Override
    protected final void handleEvent(SyncEvent event) {

        engine.getStorage().execTransaction(new StorageTransaction<Unit>() {
            @Override
            public Unit execute(StorageManager storage) {

                Integer oldValue = storage.getDialogs().getCounters().getCount(key);
                // A missing counter counts as 0: null gives 0, so no state is written and no id is
                // reported.
                int count = oldValue != null ? oldValue : 0;
                UpdateCounterAction.this.count = count;
                // Only updates when a positive count is stored
                if (count > 0) {
                    storage.getDialogs().getCounters().setState(key, value);
                }
                // Unit.INSTANCE is returned because the transaction is typed for a Kotlin Unit
                // result.
                return Unit.INSTANCE;
            }
        });
    }
}
