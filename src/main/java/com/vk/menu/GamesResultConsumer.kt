package com.vk.menu

import com.vk.dto.menu.MenuResponse
import io.reactivex.functions.Consumer

/**
 * Keeps the menu the server gave.
 */
object GamesResultConsumer : Consumer<Any?> {

    override fun accept(response: Any?) {
        GamesMenuCache.setResponse(response as MenuResponse?)
    }
}
