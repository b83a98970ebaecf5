/*
 * Gives each Application.ActivityLifecycleCallbacks method a body that does nothing, and the class
 * is open so it can be subclassed.
 */
package com.vk.lifecycle

import android.app.Activity
import android.app.Application
import android.os.Bundle

/**
 * ActivityLifecycleCallbacks with empty bodies, so a listener overrides only what it needs.
 */
open class ActivityCallbacksAdapter : Application.ActivityLifecycleCallbacks {
    /**
     * The bundle is null unless the activity is being recreated from saved state, so an override
     * must check it.
     */
    override fun onActivityCreated(activity: Activity, bundle: Bundle?) {}
    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}
}
