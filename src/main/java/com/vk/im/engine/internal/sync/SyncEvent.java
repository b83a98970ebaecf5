/*
 * Pairs each state the long poll's thread reports with the one SyncState it matches, read back
 * through getState.
 */
package com.vk.im.engine.internal.sync;

import com.vk.im.engine.models.SyncState;

/**
 * What the long poll's thread is doing
 */
public enum SyncEvent {
    CONNECTING(SyncState.CONNECTING),
    CONNECTED(SyncState.CONNECTED),
    REFRESHING(SyncState.REFRESHING),
    DISCONNECTED(SyncState.DISCONNECTED);

    private final SyncState state;

    SyncEvent(SyncState state) {
        this.state = state;
    }

    public SyncState getState() {
        return state;
    }
}
