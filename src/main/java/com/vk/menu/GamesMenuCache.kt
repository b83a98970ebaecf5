/*
 * Keeps the games menu state in one process-wide object: a cached MenuResponse for enabled-item
 * lookups, and a stream of game lists. loadGames compares a persisted load time, in seconds,
 * against a six-hour window. If the time is older, it fetches from the network; otherwise it reads
 * the stored list. Either result goes to GamesLoadConsumer. refresh always fetches and sends its
 * result to GamesRefreshConsumer. The preference key is resolved lazily, so the first read or
 * reset also runs the key migration. gamesSubject is a PublishSubject, so observers get only lists
 * emitted after they subscribe.
 */
package com.vk.menu

import com.vk.api.apps2.AccountGetMenu
import com.vk.api.apps2.AppsGetFromMenu
import com.vk.common.cache.CacheStorage
import com.vk.core.preference.Preference
import com.vk.core.util.RxErrors
import com.vk.dto.menu.MenuResponse
import com.renrero.next.R
import com.renrero.next.data.ApiApplication
import com.renrero.next.dockedit.DockMod
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.PublishSubject

object GamesMenuCache {

    /**
     * Set only through setResponse and cleared by reset; while it is null, isItemEnabled returns
     * false for every id.
     */
    private var response: MenuResponse? = null
    val gamesSubject = PublishSubject.create<List<ApiApplication>>()
    /**
     * Load time in epoch seconds; -1 means the persisted value has not been read yet.
     */
    private var lastLoadedTime = -1
    // Registers the current timestamp key and drops the one stored under the previous key name
    private val PREF_LAST_LOADED_GAMES_TIMESTAMP by lazy {
        val gamesSP = Preference.Builder("menu_items")
        gamesSP
                .add(Preference.Type.String, "menu_items_games_timestamp_name", "")
                .add(Preference.Type.Number, "menu_items_games_v2734", -1)
                .build()

        val oldKey =
                Preference.getString("menu_items", "menu_items_games_timestamp_name")
        val newKey = "menu_items_games_v2734"
        if (oldKey != newKey) {
            Preference.putString("menu_items", "menu_items_games_timestamp_name", newKey)
            if (!oldKey.isNullOrEmpty()) {
                Preference.Builder("menu_items").add(Preference.Type.String, oldKey, "").build()
                // oldKey is already known to be non-empty here, so the elvis branch never runs; it
                // only narrows the nullable type.
                Preference.remove("menu_items", oldKey ?: return@lazy newKey)
            }
        }
        return@lazy newKey
    }

    fun observeGames(): Observable<List<ApiApplication>> = gamesSubject

    fun loadGames(): Disposable {
        // Reads the stored time only once; later calls reuse the in-memory value until reset puts
        // back -1.
        lastLoadedTime = if (lastLoadedTime < 0) {
            Preference.getLong("menu_items", PREF_LAST_LOADED_GAMES_TIMESTAMP, -1L).toInt()
        } else {
            lastLoadedTime
        }
        val callObs =
            if (System.currentTimeMillis() / 1000 - lastLoadedTime > 6 * 60 * 60) {
                fetchGames()
            } else {
                CacheStorage.load<ApiApplication>("key_menu_games_list")
            }
        return callObs.subscribe(GamesLoadConsumer, RxErrors.logError())
    }

    /**
     * Skips the timestamp check and always requests the network list.
     */
    fun refresh() {
        fetchGames().subscribe(GamesRefreshConsumer, RxErrors.logError())
    }

    private fun fetchGames() =
        AppsGetFromMenu().setCallMethod().observe().map(GamesResponseMapper)


    fun requestGames() {
        AccountGetMenu().setCallMethod().observe().subscribe(GamesResultConsumer, RxErrors.logError())
    }

    /**
     * Clears the stored timestamp, the cached list and the menu response. The in-memory
     * lastLoadedTime is marked as not yet read.
     */
    fun reset() {
        lastLoadedTime = -1
        Preference.remove("menu_items", PREF_LAST_LOADED_GAMES_TIMESTAMP)
        CacheStorage.remove("key_menu_games_list")
        response = null
    }

    fun setResponse(response: MenuResponse?) {
        this.response = response
    }

    fun getResponse() = response

    fun hasResponse(): Boolean {
        return response != null
    }

    /**
     * Scans items before extraItems and returns the first match's flag, so an id found in both
     * takes its value from items.
     */
    fun isItemEnabled(menuItemId: Int): Boolean {
        response?.items?.forEach {
            if (resolveMenuId(it.id) == menuItemId) {
                return it.isEnabled
            }
        }
        response?.extraItems?.forEach {
            if (resolveMenuId(it.id) == menuItemId) {
                return it.isEnabled
            }
        }
        return false
    }

    /**
     * A nonzero id from DockMod.injectId wins over the fixed table: "games" maps to
     * R.id.menu_games only when injectId returns 0. Unknown names yield 0.
     */
    fun resolveMenuId(menuId: String): Int {
        val injectableId = DockMod.injectId(menuId)
        if (injectableId != 0) {
            return injectableId
        }
        return when (menuId) {
            "faves" -> R.id.menu_fave
            "friends" -> R.id.menu_friends
            "groups" -> R.id.menu_groups
            "photos" -> R.id.menu_photos
            "videos" -> R.id.menu_videos
            "audios" -> R.id.menu_audios
            "games" -> R.id.menu_games
            "lives" -> R.id.menu_lives
            "documents" -> R.id.menu_documents
            "payments" -> R.id.menu_payments
            "support" -> R.id.menu_support
            else -> 0
        }
    }
}
