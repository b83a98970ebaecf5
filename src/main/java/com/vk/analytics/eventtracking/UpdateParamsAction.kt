/*
 * Hands one parameter Bundle to each registered listener's updateParams, in list order.
 */
package com.vk.analytics.eventtracking

import android.os.Bundle

internal class UpdateParamsAction(private val params: Bundle) : () -> Unit {

    override fun invoke() {
        for (listener in VkTracker.listeners) {
            listener.updateParams(params)
        }
    }
}
