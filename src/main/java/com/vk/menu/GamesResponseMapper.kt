package com.vk.menu

import com.vk.common.cache.CacheStorage
import com.vk.core.preference.Preference
import com.renrero.next.data.ApiApplication
import io.reactivex.functions.Function

/**
 * The menu's games as the server gave them: kept on the device with the time they came, so that the menu shows the
 * kept ones until they are six hours old.
 */
object GamesResponseMapper : Function<Any?, List<ApiApplication>> {

    override fun apply(response: Any): List<ApiApplication> {
        @Suppress("UNCHECKED_CAST")
        val games = response as List<ApiApplication>
        CacheStorage.save("key_menu_games_list", games)
        Preference.putLong("menu_items", "menu_items_games_v2734", System.currentTimeMillis() / 1000)
        return games
    }
}
