package com.vk.cameraui.analytics

import com.renrero.next.data.Analytics

/**
 * The camera's statistics: the mode picked, under the names below.
 */
class CameraAnalytics {

    fun onModeSelected(mode: String) {
        Analytics.create("stories_camera_mode").put("mode", mode).send()
    }

    companion object {
        @JvmStatic
        fun getLiveModeName() = "live"

        @JvmStatic
        fun getLoopModeName() = "loop"

        @JvmStatic
        fun getStoryModeName() = "story"
    }
}
