package com.vk.menu

import com.vk.common.cache.CacheStorage
import com.vk.core.preference.Preference
import com.renrero.next.data.ApiApplication
import io.reactivex.functions.Function

/**
 * The menu's apps as the server gave them: kept on the device with the time they came, so that the menu shows the
 * kept ones until they are six hours old.
 */
object AppsResponseMapper : MenuResponseMapper("key_menu_apps_list", "menu_items_apps", "menu_items_apps_v2734")

/** Keeps the menu's list under the cache key, and the time it came under the preference's name and key. */
open class MenuResponseMapper(private val cacheKey: String, private val prefName: String, private val prefKey: String) :
    Function<Any?, List<ApiApplication>> {

    override fun apply(response: Any): List<ApiApplication> {
        @Suppress("UNCHECKED_CAST")
        val apps = response as List<ApiApplication>
        CacheStorage.save(cacheKey, apps)
        Preference.putLong(prefName, prefKey, System.currentTimeMillis() / 1000)
        return apps
    }
}
