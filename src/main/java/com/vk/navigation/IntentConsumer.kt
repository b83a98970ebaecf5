package com.vk.navigation

import android.content.Intent

/**
 * A screen that takes the new intents its activity receives.
 */
interface IntentConsumer {
    fun onNewIntent(intent: Intent?)
}
