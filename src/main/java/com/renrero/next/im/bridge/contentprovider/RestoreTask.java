/*
 * Background job from ImSessionManager.scheduleRestore that sets restorePending to true only when
 * the debug-open preference is on and canRestore passes. Otherwise it resets the flag to false.
 */
package com.renrero.next.im.bridge.contentprovider;

final class RestoreTask implements Runnable {
    public static final RestoreTask INSTANCE = new RestoreTask();

    RestoreTask() {
    }

    @Override
    public final void run() {
        ImSessionManager.setRestorePending(ImSessionManager.INSTANCE, ImSessionManager.isDebugOpenEnabled(ImSessionManager.INSTANCE) && ImSessionManager.canRestore(ImSessionManager.INSTANCE));
    }
}
