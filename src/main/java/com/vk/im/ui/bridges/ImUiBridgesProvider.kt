package com.vk.im.ui.bridges

import android.app.Activity
import com.renrero.next.SendActivity

/**
 * The app's IM settings and screens for the parts that run outside a screen (the direct share service).
 */
class ImUiBridgesProvider private constructor() {

    fun getSettings() = Settings

    fun getNavigation() = Navigation

    object Settings {
        /**
         * No setting turns direct share off, so the share sheet always offers the contacts.
         */
        fun isDirectShareEnabled() = true
    }

    object Navigation {
        /**
         * The screen that takes what another app shares.
         */
        fun getTargetActivityClass(): Class<out Activity> = SendActivity::class.java
    }

    companion object {
        private val instance = ImUiBridgesProvider()

        @JvmStatic
        fun get() = instance
    }
}
