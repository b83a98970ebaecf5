/*
 * Adapts SyncListener by forwarding each dispatch call to a protected hook that does nothing by
 * default. The dispatch methods are final, so subclasses override only the hooks for the
 * notifications they need.
 */
package com.vk.im.engine.internal.sync;

public class ChangeDispatcher implements SyncListener {
    @Override
    public final void dispatchChange(ChangeTracker change) {
        handleChange(change);
    }

    @Override
    public final void dispatchEvent(SyncEvent syncSynchronizationEvent) {
        handleEvent(syncSynchronizationEvent);
    }

    @Override
    public final void dispatchEventWith(SyncEvent syncSynchronizationEvent, SyncProgress syncProgress) {
        handleEventWith(syncSynchronizationEvent, syncProgress);
    }

    protected void handleChange(ChangeTracker tracker) { }

    protected void handleEvent(SyncEvent syncSynchronizationEvent) { }

    protected void handleEventWith(SyncEvent syncSynchronizationEvent, SyncProgress syncProgress) { }

}
