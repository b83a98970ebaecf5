package com.vk.music.headset

import android.app.Activity
import com.vk.lifecycle.ActivityCallbacksAdapter
import com.renrero.next.VKActivity

/**
 * Tells HeadsetManager when each of the app's screens comes to the front and when it leaves it, so
 * the players and the camera it names hold the headset offer back while they are shown.
 */
internal class HeadsetActivityCallbacks : ActivityCallbacksAdapter() {

    override fun onActivityResumed(activity: Activity) {
        if (activity is VKActivity) {
            HeadsetManager.updateVisibility(true, activity.javaClass, null)
        }
    }

    override fun onActivityPaused(activity: Activity) {
        if (activity is VKActivity) {
            HeadsetManager.updateVisibility(false, activity.javaClass, null)
        }
    }
}
