/*
 * Singleton that the action classes in this package read and drive. They write the user id into
 * eventsStorage, loop over listeners, call dispatchEvent and flush, and advance state through
 * setState. state starts IDLE and becomes INITIALIZED when OnCompleteAllAction counts its last
 * completion, and isInitialized reads it.
 */
package com.vk.analytics.eventtracking

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.support.v4.util.ArraySet

@SuppressLint("StaticFieldLeak")
object VkTracker : EventListener {

    private val seenEventKeys = ArraySet<String>()

    @Volatile
    private var enabled: Boolean = true

    /**
     * Volatile, so a state written on one thread is seen by isInitialized on another.
     */
    @Volatile
    private var state = State.IDLE

    private var appContext: Context? = null

    private val pendingActions = mutableListOf<() -> Unit>()
    /**
     * The login, logout, registration, exception and params actions iterate this list directly.
     * Adding or removing a listener inside such a loop makes the iterator throw
     * ConcurrentModificationException.
     */
    internal val listeners = mutableListOf<EventListener>()

    /**
     * Must be assigned before any login, logout, registration or once-style logging action runs.
     * Reading a lateinit property earlier throws UninitializedPropertyAccessException.
     */
    internal lateinit var eventsStorage: EventStorage
    private val dispatcher = ExtraParams.instance

    // аргумент не учитывается, отслеживание всегда остаётся включённым
    @JvmStatic
    fun setEnabled(enabled: Boolean) {
        this.enabled = true
    }

    @JvmStatic
    val isEnabled: Boolean
        get() = enabled

    @JvmStatic
    val isInitialized: Boolean
        get() = state === State.INITIALIZED

    override fun getName() = "TrackersFacade"

    override fun initialize(ctx: Application, params: Bundle?, onComplete: () -> Unit) {
    }

    override fun updateParams(params: Bundle) {
    }

    override fun logException(th: Throwable) {
    }

    override fun logEvent(event: Event) {
    }

    fun trackEvent(name: String) {
    }

    override fun onActivityResumed(activity: Activity) {
    }

    override fun onActivityPaused(activity: Activity) {
    }

    override fun onRegistration(userId: Int) {
    }

    override fun onLogin(userId: Int) {
    }

    override fun onLogout() {
    }

    fun onAppCreated(ctx: Application, extras: Bundle) {
    }

    fun setSessionKey(key: String) {
    }

    fun setCustomParam(type: String, name: String, value: Any?) {
    }

    fun addListener(listener: EventListener) {
    }

    internal fun flush() {
    }

    @JvmStatic
    private fun addPendingAction(action: () -> Unit) {}

    internal fun setState(state: State) {
        this.state = state
    }

    internal fun dispatchEvent(event: Event) {
    }

    /**
     * Setup stages. In this package, only OnCompleteAllAction changes the state, and it sets
     * INITIALIZED directly.
     */
    internal enum class State {
        IDLE, INITIALIZING, INITIALIZED
    }
}
