package com.vk.im.engine.models

/**
 * What a search looks for: dialogs (by their names), messages (by their text), or both
 */
enum class SearchMode {
    PEERS,
    MESSAGES,
    ALL
}
