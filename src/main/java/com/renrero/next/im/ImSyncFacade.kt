package com.renrero.next.im

import com.vk.im.engine.StartCause
import com.vk.im.engine.StopCause
import com.renrero.next.sync.im.VkImSyncController
import java.util.concurrent.TimeUnit

/**
 * Forwards login, app lifecycle and push events to the IM sync controller.
 */
object ImSyncFacade {

    private val syncManager = VkImSyncController.getInstance()
    private val idleDelay = TimeUnit.SECONDS.toMillis(50)

    /** Called after login. */
    @JvmStatic
    fun onLogin() {
        if (!ImEngineHolder.getEngine().isInitialized()) return
        syncManager.startLongPoll(StartCause.LOGIN)
    }

    /** Called on logout. */
    @JvmStatic
    fun onLogout() {
        // Logout stops long poll even when the engine is not initialized, unlike the other events.
        syncManager.stopLongPoll(StopCause.LOGOUT)
    }

    /** Called when the app comes to the foreground. */
    @JvmStatic
    fun onAppResume() {
        if (!ImEngineHolder.getEngine().isInitialized()) return
        syncManager.startLongPoll(StartCause.APP_RESUME)
    }

    /** Called when the app goes to background. Stops after idle delay. */
    @JvmStatic
    fun onAppPause() {
        if (!ImEngineHolder.getEngine().isInitialized()) return
        // Pausing does not stop sync at once; the stop waits for 50 000 ms of idle.
        syncManager.stopWhenIdleDelayed(StopCause.APP_PAUSE, idleDelay)
    }

    /** Called on push notification received. */
    @JvmStatic
    fun onPush() {
        if (!ImEngineHolder.getEngine().isInitialized()) return
        // A push starts long poll only when it is not already active, so a push during a running
        // session leaves it untouched.
        if (VkImSyncController.isLongPollActive()) return
        syncManager.startLongPollOnce(StartCause.PUSH)
    }
}
