package com.vk.navigation

import android.content.Intent

/**
 * Starts activities for a screen, their results coming back to that screen
 */
interface Router {
    fun startActivityForResult(intent: Intent, requestCode: Int)
}
