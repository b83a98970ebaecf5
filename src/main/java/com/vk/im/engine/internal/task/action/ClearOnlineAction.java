/*
 * Sync action that resets the online status of every stored user to Online.NONE while handling its
 * event, and marks flag A on the change tracker unconditionally.
 */
package com.vk.im.engine.internal.task.action;

import com.vk.im.engine.ImEngine2;
import com.vk.im.engine.internal.sync.ChangeDispatcher;
import com.vk.im.engine.internal.sync.ChangeTracker;
import com.vk.im.engine.internal.sync.SyncEvent;
import com.vk.im.engine.models.Online;

/**
 * Clear online data
 */
public final class ClearOnlineAction extends ChangeDispatcher {

    private final ImEngine2 engine;

    public ClearOnlineAction(ImEngine2 engine) {
        this.engine = engine;
    }

    @Override
    protected final void handleChange(ChangeTracker change) {
        change.markFlagA(true);
    }

    @Override
    protected final void handleEvent(SyncEvent event) {
        // Users stay stored; only their online value is overwritten.
        engine.getStorage().getUsers().setAllOnline(Online.NONE);
    }
}
