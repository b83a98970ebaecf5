/*
 * Keeps the news feed's local state: a persisted top-order flag and last-opened time, per-list
 * reload stamps, an in-memory response holder, and disk caches of feed pages, lists and user
 * notifications. loadCachedNews either drops the held response and runs the live request, or
 * merges the cached page, lists and notifications into one response, falling back to the request
 * when that comes out empty. Each of those request paths, and throttle, stamps reloadTimes with
 * the current time when a response arrives. throttle reads the stamp to delay the next request
 * until the reload interval has passed. saveEntries writes pages under the same keys that cacheKey
 * gives loadCachedNews.
 */
package com.vk.newsfeed.controllers

import android.util.SparseLongArray
import com.vk.attachpicker.events.AttachPickerHelper
import com.vk.common.cache.CacheStorage
import com.vk.core.preference.Preference
import com.vk.core.util.SystemPrefs
import com.vk.dto.newsfeed.NewsfeedData
import com.vk.dto.newsfeed.entries.NewsEntry
import com.vk.dto.newsfeed.entries.PromoPost
import com.vk.dto.newsfeed.entries.ShitAttachment
import com.vk.newsfeed.NewsfeedResponseCache
import com.renrero.next.NewsfeedList
import com.renrero.next.api.newsfeed.NewsfeedGet
import com.renrero.next.data.UserNotification
import com.renrero.next.utils.L
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import java.util.Collections
import java.util.concurrent.TimeUnit

object NewsfeedCache {
    val attachPickerHelper = AttachPickerHelper()

    /** The bus on which screens tell each other of changed entries (event codes 100 and up). */
    fun getEventBus() = attachPickerHelper
    /**
     * Read once, when the object is first used; the preference is stored as a string, and later
     * edits to it are not seen unless this var is assigned.
     */
    var fontSize = Integer.parseInt(Preference.getDefaultPrefs().getString("fontSize", "0"))

    /** The feed's text size setting: dp added to the posts' text size. */
    @JvmStatic
    fun getTextSizeOffset() = fontSize
    private val systemPrefs = SystemPrefs()
    private val responseCache = NewsfeedResponseCache()
    /**
     * Maps a list id to the wall-clock millis of its last delivered response; every read and write
     * locks on the array itself. A list with no entry reads as 0, so it counts as long overdue.
     */
    private val reloadTimes = SparseLongArray()

    /**
     * Filled from preferences on the first isTop call and kept in step by setTop, so later reads
     * skip the preference lookup.
     */
    private var topCache: Boolean? = null
    /**
     * Only ever set to true in this object, so the smart-feed reorder in loadCachedNews runs at
     * most once while this object lives.
     */
    private var smartNewsShown = false

    fun isTop(): Boolean {
        if (topCache == null) {
            topCache =
                Preference.getDefaultPrefs().getBoolean("newsfeed_is_top", false)
        }
        return topCache ?: false
    }

    /**
     * A null argument leaves both the cached flag and the stored preference untouched.
     */
    fun setTop(isTop: Boolean?) {
        if (isTop != null) {
            topCache = isTop
            Preference.getDefaultPrefs().edit()
                .putBoolean("newsfeed_is_top", isTop).apply()
        }
    }

    fun setLastOpenedTime(millis: Long) = Preference.getDefaultPrefs().edit().putLong("newsfeed_last_opened", millis).apply()

    /**
     * Example: list 0 with top true gives "newsfeed_cache:0:true", and list 5 gives
     * "newsfeed_cache:5". List -6 and any id at or below -10 give null, which means no disk cache.
     * Only list 0 splits by the top flag, so its two orders keep separate pages.
     */
    private fun cacheKey(listId: Int, top: Boolean): String? {
        return when (listId) {
            -6 -> null
            0 -> "newsfeed_cache:".plus(listId).plus(":").plus(top)
            else -> when {
                listId > -10 -> "newsfeed_cache:".plus(listId)
                else -> null
            }
        }
    }

    /**
     * Example: with a reload interval of 60000 ms and a stamp set 20000 ms ago, interval is 40000,
     * so subscription waits 40 s on a timer. A list never stamped has a delta as large as the
     * current time and runs at once.
     */
    fun throttle(request: Observable<NewsfeedGet.Response>, listId: Int): Observable<NewsfeedGet.Response> {
        if (listId == -6) {
            return Observable.empty()
        }

        val delta = System.currentTimeMillis() - synchronized(reloadTimes) { reloadTimes[listId] }
        // Only list 0 in top order asks NewsfeedGet for the top-order interval.
        val interval = NewsfeedGet.getReloadInterval(isTop() && listId == 0) - delta
        if (interval > 0) {
            val timeout = Observable.timer(interval, TimeUnit.MILLISECONDS, Schedulers.io())
            return request.delaySubscription(timeout)
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .doOnNext { synchronized(reloadTimes) { reloadTimes.put(listId, System.currentTimeMillis()) } }
        } else {
            return request.doOnNext { synchronized(reloadTimes) { reloadTimes.put(listId, System.currentTimeMillis()) } }
        }
    }

    /**
     * Builds the request only; nothing is sent until the Observable is subscribed, and no reload
     * stamp is set here. The page size is 20 in top order and 25 otherwise. The last-opened lag is
     * -1 when no time was ever recorded.
     */
    fun requestNewsfeed(listId: Int, startFrom: String, filters: Int, returnBanned: Int, ads_mode: Int, current_pos: Int, currentFirstPostId: String, fields: String): Observable<NewsfeedGet.Response> {
        val lastOpenedLag = secondsSinceLastOpened()
        if (listId == -6) {
            return Observable.empty()
        } else {
            val top = isTop()
            val count = (if (top) 20 else 25)
            val request = NewsfeedGet("0", count, listId, startFrom, top, filters, returnBanned, ads_mode, lastOpenedLag, false, fields)
                    .putParam("current_first_post", currentFirstPostId)
                    .putParam("current_pos", current_pos.toString())
            return request.observe()
        }
    }

    fun loadCachedNews(listId: Int, forceLoad: Boolean, request: Observable<NewsfeedGet.Response>): Observable<NewsfeedGet.Response> {
        val observable: Observable<NewsfeedGet.Response> = if (forceLoad) {
            // Dropping the held response first keeps hasResponse and takeResponse from handing
            // back data older than this forced reload.
            responseCache.removeResponse(listId)
            request.doOnNext { synchronized(reloadTimes) { reloadTimes.put(listId, System.currentTimeMillis()) } }
        } else {
            val key = cacheKey(listId, isTop() && listId == 0)
            val cacheFirst: Observable<List<NewsfeedData>> =
                if (key == null) Observable.just(emptyList()) else CacheStorage.load<NewsfeedData>(key)
            val sources = arrayOf<ObservableSource<out Any>>(
                cacheFirst,
                loadLists(),
                CacheStorage.load<UserNotification>(cacheKeyNotifications())
            )

            // combineLatest waits until each source has emitted once, then emits again whenever
            // any of them does; results keep the order of sources.
            Observable.combineLatest(sources, Function<Array<Any>, NewsfeedGet.Response> { results ->
                @Suppress("UNCHECKED_CAST")
                val data = (results[0] as List<NewsfeedData>).getOrNull(0)
                val nextFrom = data?.nextFrom
                // With no cached data the time is 0, so the age test fails and the response stays
                // empty, which sends flatMap to the live request.
                val cachedTime = data?.time ?: 0L
                val response = NewsfeedGet.Response(nextFrom)
                val time = System.currentTimeMillis()
                // Cached entries are only used for one day
                if (time - cachedTime < 86400000L) {
                    var items: List<NewsEntry> = data?.newsfeedItems ?: Collections.emptyList()
                    val showSmartNewsFirst = time - systemPrefs.getLatestAppCloseTime() >= 1800000L
                    // Smart feed is reordered once after the app was away for half an hour
                    if (data != null && data.isTopNews && showSmartNewsFirst && !smartNewsShown) {
                        items = prepareEntries(items.toMutableList())
                        smartNewsShown = true
                    }
                    response.addAll(items)
                    @Suppress("UNCHECKED_CAST")
                    response.lists = results[1] as List<NewsfeedList>
                    @Suppress("UNCHECKED_CAST")
                    response.notifications = results[2] as List<UserNotification>
                    response.isSmartNews = data != null && data.isTopNews
                } else {
                    // The stale page is removed under the key for the top flag it was saved with;
                    // for list 0 this may differ from the current setting, while other lists
                    // ignore the flag.
                    val staleKey = if (data != null) cacheKey(listId, data.isTopNews) else null
                    if (staleKey != null) CacheStorage.remove(staleKey)
                }
                response
            }).flatMap { response ->
                if (!response.isEmpty()) {
                    Observable.just(response)
                } else {
                    removeResponse(listId)
                    request.doOnNext { synchronized(reloadTimes) { reloadTimes.put(listId, System.currentTimeMillis()) } }
                }
            }
        }
        // Cache reads and merging run on the io scheduler, and results are delivered on the main
        // thread.
        return observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }

    private fun cacheKeyNotifications(): String {
        return "newsfeed_user_notifications_cache"
    }

    private fun cacheKeyLists(): String {
        return "newsfeed_lists_cache"
    }

    fun loadLists(): Observable<List<NewsfeedList>> {
        return CacheStorage.load(cacheKeyLists())
    }

    fun hasResponse(listId: Int): Boolean {
        return responseCache.hasResponse(listId)
    }

    fun takeResponse(listId: Int): NewsfeedGet.Response {
        return responseCache.takeResponse(listId)
    }

    fun putResponse(listId: Int, response: NewsfeedGet.Response) {
        return responseCache.putResponse(listId, response)
    }

    fun removeResponse(listId: Int) {
        responseCache.removeResponse(listId)
    }

    fun removeReloadTime(listId: Int) {
        synchronized(reloadTimes) { reloadTimes.delete(listId) }
    }

    /**
     * top defaults to the same rule loadCachedNews uses for list 0, so the saved key matches the
     * one read later.
     */
    fun saveEntries(news: List<NewsEntry>, listId: Int, nextFrom: String?, top: Boolean = isTop() && listId == 0) {
        // A nextFrom of "0" is only logged and nothing is saved; a null nextFrom is saved as is.
        if ("0" != nextFrom) {
            val key = cacheKey(listId, top)
            if (key == null) {
                return
            }
            val items = ArrayList(news)
            val data = listOf<NewsfeedData>(NewsfeedData(nextFrom, items, listId, top))
            CacheStorage.save(key, data)
        } else {
            L.d("nextFrom is wrong: 0")
        }
    }

    fun saveUserNotifications(notifications: List<UserNotification>?) {
        CacheStorage.save(cacheKeyNotifications(), notifications)
    }

    fun saveLists(lists: List<NewsfeedList>?) {
        CacheStorage.save(cacheKeyLists(), lists)
    }

    fun clearUserNotifications() {
        CacheStorage.remove(cacheKeyNotifications())
    }

    /**
     * Example: a last-opened time 90500 ms ago gives 90; a stored 0, meaning never recorded, gives
     * -1.
     */
    fun secondsSinceLastOpened(): Int {
        val latest = Preference.getDefaultPrefs().getLong("newsfeed_last_opened", 0L)
        return if (latest > 0) {
            return ((System.currentTimeMillis() - latest) / 1000).toInt()
        } else -1
    }

    /**
     * Removes hidden, ShitAttachment and PromoPost entries from the given list in place, then
     * returns a new list sorted by NewsEntryComparator.
     */
    private fun prepareEntries(newsList: MutableList<NewsEntry>?): List<NewsEntry> {
        newsList?.removeAll { return@removeAll it.isHidden || it is ShitAttachment || it is PromoPost }
        return newsList!!.sortedWith(NewsEntryComparator())
    }
}
