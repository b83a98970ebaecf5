package com.vk.im.engine.internal.sync;

/**
 * Told by the long poll's thread of its state and of the changes it stored
 */
public interface SyncListener {
    void dispatchChange(ChangeTracker change);

    void dispatchEvent(SyncEvent event);

    void dispatchEventWith(SyncEvent event, SyncProgress progress);
}
