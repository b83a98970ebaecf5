package com.vk.analytics.eventtracking

/**
 * Custom parameters that VkTracker adds to what it sends, by tracker type and name.
 */
class ExtraParams private constructor() {

    private val params = HashMap<String, HashMap<String, Any?>>()

    @Synchronized
    fun set(type: String, name: String, value: Any?) {
        params.getOrPut(type) { HashMap() }[name] = value
    }

    @Synchronized
    fun get(type: String): Map<String, Any?> = HashMap(params[type] ?: emptyMap())

    companion object {
        @JvmStatic
        val instance = ExtraParams()
    }
}
