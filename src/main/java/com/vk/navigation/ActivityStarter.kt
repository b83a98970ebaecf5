package com.vk.navigation

import android.content.Context
import android.content.Intent

/**
 * What starts a screen for a result on a caller's behalf, an activity or a fragment.
 */
interface ActivityStarter {
    fun getContext(): Context

    fun startForResult(intent: Intent, requestCode: Int)
}
