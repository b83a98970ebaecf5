/*
 * Handles menu apps the same way the games cache handles games. loadApps reads a persisted load
 * time in seconds and fetches the "vk_apps" list when that time is over six hours old; otherwise
 * it reads the stored list. Either result goes to AppsLoadedConsumer. reload forces the network
 * path by clearing both the stored time and the in-memory time.
 */
package com.vk.menu

import com.vk.common.cache.CacheStorage
import com.vk.api.apps2.AppsGetFromMenu
import com.vk.core.preference.Preference
import com.vk.core.util.RxErrors
import com.renrero.next.data.ApiApplication
import io.reactivex.subjects.PublishSubject

object MenuAppsCache {

    val appsSubject = PublishSubject.create<List<ApiApplication>>()
    private var lastLoadedTime = -1
    // Registers the current timestamp key and drops the one stored under the previous key name
    private val PREF_LAST_LOADED_APPS_TIMESTAMP by lazy {
        val appsSP = Preference.Builder("menu_items_apps")
        appsSP
                .add(Preference.Type.String, "menu_items_apps_timestamp_name", "")
                .add(Preference.Type.Number, "menu_items_apps_v2734", -1)
                .build()

        val oldKey =
                Preference.getString("menu_items_apps", "menu_items_apps_timestamp_name")
        val newKey = "menu_items_apps_v2734"
        if (oldKey != newKey) {
            Preference.putString("menu_items_apps", "menu_items_apps_timestamp_name", newKey)
            if (!oldKey.isNullOrEmpty()) {
                val storage = Preference.Builder("menu_items_apps")
                storage.add(Preference.Type.String, oldKey, "").build()
                Preference.remove("menu_items_apps", oldKey ?: return@lazy newKey)
            }
        }
        return@lazy newKey
    }

    fun loadApps() {
        // Only the first call, or the first one after reload, reads preferences.
        if (lastLoadedTime < 0) {
            lastLoadedTime = Preference.getLong("menu_items_apps", PREF_LAST_LOADED_APPS_TIMESTAMP, -1L).toInt()
        }
        val callObs =
            if (System.currentTimeMillis() / 1000 - lastLoadedTime > 6 * 60 * 60) {
                AppsGetFromMenu("vk_apps").setCallMethod().observe().map(AppsResponseMapper)
            } else {
                CacheStorage.load<ApiApplication>("key_menu_apps_list")
            }
        callObs.subscribe(AppsLoadedConsumer, RxErrors.logError())
    }

    fun reload() {
        // With the key removed, the read falls back to the -1 default, so now minus -1 exceeds
        // 21600 and loadApps fetches.
        Preference.remove("menu_items_apps", PREF_LAST_LOADED_APPS_TIMESTAMP)
        lastLoadedTime = -1
        loadApps()
    }

}
