package com.vk.analytics.eventtracking

/**
 * One analytics event: a name, its parameters, the trackers it is meant for (tags, empty for all)
 * and how often it may be sent.
 */
class Event private constructor(
    val name: String,
    val params: Map<String, Any?>,
    val tags: List<String>,
    val logType: LogType
) {

    enum class LogType {
        DEFAULT, ONCE, ONCE_PER_SESSION, ONCE_PER_VERSION, ONCE_PER_DAY
    }

    class Builder {
        private var name = ""
        private val params = LinkedHashMap<String, Any?>()
        private val tags = ArrayList<String>()
        private var logType = LogType.DEFAULT

        fun setName(name: String) = apply { this.name = name }

        fun addParam(key: String, value: Any?) = apply { params[key] = value }

        fun addNumber(key: String, value: Number?) = addParam(key, value)

        fun setLogType(logType: LogType) = apply { this.logType = logType }

        fun addTags(tags: List<String>) = apply { this.tags.addAll(tags) }

        fun build() = Event(name, LinkedHashMap(params), ArrayList(tags), logType)
    }

    companion object
}
