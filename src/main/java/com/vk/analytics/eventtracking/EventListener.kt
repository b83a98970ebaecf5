package com.vk.analytics.eventtracking

import android.app.Activity
import android.app.Application
import android.os.Bundle

/**
 * A tracker that VkTracker hands its events and the user's session to.
 */
interface EventListener {
    fun getName(): String
    fun initialize(ctx: Application, params: Bundle?, onComplete: () -> Unit)
    fun updateParams(params: Bundle)
    fun logException(th: Throwable)
    fun logEvent(event: Event)
    fun onActivityResumed(activity: Activity)
    fun onActivityPaused(activity: Activity)
    fun onRegistration(userId: Int)
    fun onLogin(userId: Int)
    fun onLogout()
}
