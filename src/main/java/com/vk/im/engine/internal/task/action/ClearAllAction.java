/*
 * Sync action that empties the users store when its event is handled and marks flag A on the
 * change tracker, with no ids reported.
 */
package com.vk.im.engine.internal.task.action;

import com.vk.im.engine.ImEngine2;
import com.vk.im.engine.internal.sync.ChangeDispatcher;
import com.vk.im.engine.internal.sync.ChangeTracker;
import com.vk.im.engine.internal.sync.SyncEvent;

public final class ClearAllAction extends ChangeDispatcher {

    private final ImEngine2 engine;

    public ClearAllAction(ImEngine2 engine) {
        this.engine = engine;
    }

    @Override
    protected final void handleChange(ChangeTracker change) {
        // Marked unconditionally, whatever the store held before the clear.
        change.markFlagA(true);
    }

    @Override
    protected final void handleEvent(SyncEvent event) {
        engine.getStorage().getUsers().clear();
    }
}
