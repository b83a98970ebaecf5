/*
 * Logs proxy on and off changes to VkTracker as CRUCIAL.PROXY.CHANGED events carrying a running
 * event count, the device locale, the country last set and the reason mapped to a short string.
 * country stays "empty" until setCountry is called.
 */
package com.vk.core.network

import com.vk.analytics.eventtracking.Event
import com.vk.analytics.eventtracking.VkTracker
import com.vk.core.util.AppContextHolder

object ProxyEventTracker {

    private var country = "empty"

    @Volatile
    private var eventCount = 0

    fun setCountry(country: String) {
        this.country = country
    }

    fun trackEnabled(wasEnabled: Boolean, reason: NetworkProxy.Reason) {
        // The count logged is the value before the increment, so the first enabled event reports 0
        // and the next 1; trackDisabled reports the current count without changing it.
        VkTracker.logEvent(Event.Builder()
                .setName("CRUCIAL.PROXY.CHANGED")
                .addParam("value", "on")
                .addParam("events_count", eventCount++.toString())
                .addParam("was_enabled", wasEnabled)
                .addParam("locale", AppContextHolder.context.resources.configuration.locale)
                .addParam("country", country)
                .addParam("reason", reasonName(reason))
                .build())
    }

    fun trackDisabled(wasEnabled: Boolean, reason: NetworkProxy.Reason, liveTime: Long) {
        VkTracker.logEvent(Event.Builder()
                .setName("CRUCIAL.PROXY.CHANGED")
                .addParam("value", "off")
                .addParam("events_count", eventCount.toString())
                .addParam("was_enabled", wasEnabled)
                .addParam("locale", AppContextHolder.context.resources.configuration.locale)
                .addParam("country", country)
                .addParam("reason", reasonName(reason))
                .addParam("live_time", liveTime)
                .build())
    }

    private fun reasonName(reason: NetworkProxy.Reason): String
            = when (reason) {
        NetworkProxy.Reason.PROXY_NO_NEEDED -> "no_needed"
        NetworkProxy.Reason.PROXY_NOT_SUPPORTED -> "not_supported"
        NetworkProxy.Reason.PROXY_DISABLED_SERVER -> "disabled_server"
        NetworkProxy.Reason.PROXY_DISABLED_SERVER_ERROR -> "disabled_server_error"
        NetworkProxy.Reason.PROXY_DISABLED_USER -> "disabled_user"
        NetworkProxy.Reason.PROXY_ENABLED_SERVER -> "enabled_server"
        NetworkProxy.Reason.PROXY_ENABLED_FOR_SERVER -> "enabled_for_server"
    }

}
