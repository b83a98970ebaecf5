/*
 * Runs the notifications screen: it loads pages from the notifications API, merges them into the
 * shared `items` data set and keeps the global counters in `AppInfo` in step with each response.
 * Counter broadcasts and bus events (payment result, invalidate, preload) are hooked up once in
 * the constructor; they either trigger a reload or update a single item. `onViewCreated` must run
 * first so `listController` exists, because without it refreshes and resets do nothing.
 * `nextOffset` carries the latest response's `serverTime` into later calls: the page offset, the
 * `MarkAsViewed` argument and the `startFromId` of incremental refreshes.
 */
package com.vk.notifications

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.text.Spannable
import android.view.View
import com.vk.api.notifications.MarkAsViewed
import com.vk.api.notifications.NotificationsGet
import com.vk.core.extensions.subscribeAndTrack
import com.vk.core.util.Throttler
import com.vk.dto.money.MoneyTransfer
import com.vk.dto.notifications.NotificationItem
import com.vk.dto.notifications.NotificationsGetResponse
import com.vk.dto.notifications.NotificationsGetResponse.NotificationsResponseItem
import com.vk.lists.ListUtils
import com.vk.lists.PageLoader
import com.vk.lists.PaginationHelper
import com.vk.reactive.EventBus
import com.vk.stats.AppUseTime
import com.renrero.next.AppInfo
import com.renrero.next.ClickListenerSpan
import com.renrero.next.data.Analytics
import com.renrero.next.utils.L
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import org.json.JSONArray

class NotificationsPresenter(val view: BaseNotificationsContract.View) : PaginationHelper.PageListener<NotificationsGetResponse>, BaseNotificationsContract.Presenter {

    private val disposables = CompositeDisposable()
    private var listController: PaginationHelper? = null
    /**
     * `loadNotifications` returns at once whenever `tryThrottle()` reports true, so bursts of
     * triggers collapse into fewer requests.
     */
    private val throttle = Throttler(100)
    private val viewedIdsTracker = ViewedIdsTracker()
    private val items = NotificationsDataSet()
    /**
     * Stays null until the first `applyResponse`. While null, `loadPage` uses offset 0 and
     * `loadNotifications` falls back to a full pagination reset.
     */
    private var nextOffset: Int? = null
    /**
     * Starts at -1 so the first positive counter always differs and triggers a refresh.
     */
    private var lastSeenCount = -1

    private val countersReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.getAction()) {
                "com.vkontakte.android.COUNTERS_UPDATED", "com.vkontakte.android.FRIEND_REQUESTS_CHANGED" -> if (!intent.getBooleanExtra("out", false) && AppInfo.notificationsCount > 0 && AppInfo.notificationsCount != lastSeenCount) {
                    lastSeenCount = AppInfo.notificationsCount
                    refreshFromNetwork(false)
                }
            }
        }
    }

    init {
        val intentFilter = IntentFilter()
        intentFilter.addAction("com.vkontakte.android.COUNTERS_UPDATED")
        intentFilter.addAction("com.vkontakte.android.FRIEND_REQUESTS_CHANGED")
        // Only senders holding the given permission can deliver these broadcasts. If `activity` is
        // null, nothing is registered.
        view.activity?.registerReceiver(
            countersReceiver,
            intentFilter,
            "com.renrero.next.permission.ACCESS_DATA",
            null
        )
        // All three bus subscriptions go into `disposables`, so `onStop` ends them. `onStart` does
        // not recreate them.
        addDisposable(EventBus.getBus().toObservable()
            .filter { it is PaymentNotificationEvent }
            .subscribeAndTrack {
                val event = it as PaymentNotificationEvent
                val transferId = event.transferId
                val item = items.findMatching(object : ListUtils.Predicate<NotificationsResponseItem> {
                    override fun test(item: NotificationsResponseItem?): Boolean {
                        val notification = item?.notificationItem
                        if (notification != null && notification.isPayment) {
                            try {
                                // The payload is parsed as a `MoneyTransfer`. A parse failure
                                // counts as "not this item" rather than ending the search.
                                return MoneyTransfer((item.notificationItem as NotificationItem).action?.payload).id == transferId
                            } catch (e: Exception) {
                                return false
                            }
                        }
                        return false
                    }
                })
                val notificationItem = item?.notificationItem
                if (notificationItem != null) {
                    // The view builds the replacement item for the success or failure state, and
                    // `updateItem` stores it in the data set.
                    val newItem = view.applyTransferResult(notificationItem, event.isSuccess)
                    items.updateItem(newItem)
                }
            })
        addDisposable(EventBus.getBus().toObservable()
            .filter { it is NotificationsInvalidateEvent }
            .subscribeAndTrack {
                // Does nothing if the view has not been created or has already been destroyed.
                listController?.reset()
            })
        addDisposable(EventBus.getBus().toObservable()
            .filter { it is NotificationsPreloadEvent }
            .subscribeAndTrack {
                refreshFromNetwork(false)
            })
    }

    override fun onViewCreated() {
        listController = view.initPagination(
            items,
            PaginationHelper.create(this)
                .setPageLoader(object : PageLoader {
                    // Warms the formatter's image cache for the item at `position`. A null item is
                    // passed through unchanged.
                    override fun loadPage(position: Int) {
                        NotificationView.formatter.preloadImages(items.getItem(position)?.notificationItem)
                    }
                })
        )
    }

    override fun onStart() {
    }

    /**
     * Clearing first means `loadNotifications` sees an empty set and takes the
     * `listController.reset()` path, so a full reload happens unless the throttle skips it.
     */
    override fun onResume() {
        if (view.isTabActive) {
            items.clear()
            loadNotifications(true)
            AppUseTime.openSection(AppUseTime.Section.notifications)
        }
    }

    override fun onPause() {
        if (view.isTabActive) {
            // `MarkAsViewed` runs only once a response has set a positive `nextOffset`. On success
            // the header is shown with `Integer.MAX_VALUE` and 0, and the global counter is
            // zeroed.
            val offset = nextOffset ?: 0
            if (offset > 0) {
                MarkAsViewed(offset).execute()
                    .subscribe({ integer ->
                        view.setHeaderCounts(Integer.MAX_VALUE, 0)
                        AppInfo.notificationsCount = 0
                    }, ReadCounterErrorLogger)
            }
            AppUseTime.closeSection(AppUseTime.Section.notifications)
        }
        // Runs whether or not the tab is active, so pending viewed ids are reported on every
        // pause.
        viewedIdsTracker.flush()
    }

    override fun onStop() {
        // `clear` disposes the current subscriptions but leaves the composite usable for later
        // adds. Unregistering a receiver that was never registered throws, which the catch
        // swallows.
        disposables.clear()
        try {
            view.activity?.unregisterReceiver(countersReceiver)
        } catch (ignored: Exception) {
        }

    }

    override fun onDestroyView() {
        if (listController != null) {
            listController!!.release()
            listController = null
        }
    }

    override fun loadPage(pagination: PaginationHelper, isRefresh: Boolean): Observable<NotificationsGetResponse> {
        // The active tab resumes from `nextOffset` (or 0 if unset) and marks items as seen; an
        // inactive tab always starts at 0 and does not mark them.
        val offset = (if (view.isTabActive) if (nextOffset == null) 0 else nextOffset else 0)!!
        val seen = view.isTabActive
        return requestNotifications(pagination.pageSize, "0", offset, seen, null)
    }

    /**
     * Later pages follow the server cursor `startFrom` with offset 0 and never mark items as seen.
     */
    override fun loadNext(startFrom: String, pagination: PaginationHelper): Observable<NotificationsGetResponse> {
        return requestNotifications(pagination.pageSize, startFrom, 0, false, null)
    }

    override fun onLoaded(observable: Observable<NotificationsGetResponse>, isRefresh: Boolean, pagination: PaginationHelper) {
        // A refresh applies counters, prepends the new items and scrolls up; a next page only
        // appends. Either way the cursor from the response becomes the next `startFrom`.
        addDisposable(observable.subscribe({ notificationsGetResponse ->
            if (isRefresh) {
                applyResponse(notificationsGetResponse)
                items.prependAll(attachClickListeners(notificationsGetResponse.items))
                view.scrollToTop()
                if (view.isTabActive) {
                    AppInfo.notificationsCount = 0
                }
                viewedIdsTracker.flush()
            } else {
                items.appendAll(attachClickListeners(notificationsGetResponse.items))
            }
            pagination.setNextFrom(notificationsGetResponse.nextFrom)
        }, ActionErrorLogger))
    }

    override fun markViewed(viewedId: String) {
        viewedIdsTracker.markViewed(viewedId)
    }

    private fun addDisposable(disposable: Disposable) {
        disposables.add(disposable)
    }

    /**
     * Changes the first `ClickListenerSpan` of each item's plain body in place, so tapping it
     * marks the item clicked and re-renders it. Items with no span or a non-`Spannable` body are
     * left alone, and the same list is returned.
     */
    private fun attachClickListeners(
        items: List<NotificationsResponseItem>?
    ): List<NotificationsResponseItem>? {
        if (items == null) return null
        for (i in items.indices) {
            val notificationsResponseItem = items[i]
            val item = notificationsResponseItem.notificationItem ?: continue
            val formatted = NotificationView.formatter.getPlainBody(item)
            if (formatted !is Spannable) continue
            val spans =
                formatted.getSpans(0, formatted.length, ClickListenerSpan::class.java)
            if (!spans.isEmpty()) {
                spans[0].clickListener = object : View.OnClickListener {
                    override fun onClick(v: View) {
                        item.markClicked(true)
                        this@NotificationsPresenter.items.updateItem(item)
                    }
                }
            }
        }
        return items
    }

    override fun canLoadMore(): Boolean {
        return false
    }

    /**
     * Incremental path: with items loaded and `nextOffset` known, it asks for up to 100 items
     * starting from that id through the pagination's refresh channel. Otherwise it resets the
     * pagination.
     */
    private fun loadNotifications(markAsSeen: Boolean) {
        if (throttle.tryThrottle()) return

        val offset = nextOffset
        if (items.size > 0 && offset != null) {
            val helper = listController
            val observable = helper?.loadPage(
                requestNotifications(100, null, 0, markAsSeen, offset),
                true
            )
            if (observable != null) {
                addDisposable(observable.subscribe({ notificationsGetResponse ->
                    applyResponse(notificationsGetResponse)
                    if (!notificationsGetResponse.items.isEmpty()) {
                        val notificationsResponseItems =
                            attachClickListeners(notificationsGetResponse.items)
                        if (notificationsResponseItems != null) {
                            // Entries matching `ClearPredicate` are dropped before the new items
                            // are merged in by `replaceAll`.
                            items.removeMatching(NotificationsDataSet.ClearPredicate)
                            items.replaceAll(notificationsResponseItems)
                        }
                        // Keeps the user's scroll position only while they are on the resumed,
                        // active tab and scrolled away from the top.
                        if (!view.isResumed || !view.isTabActive || view.isListAtTop) {
                            view.scrollToTop()
                        }
                    }
                    // Zeroes the global counter even when the response had no items, but only for
                    // calls that marked items as seen.
                    if (markAsSeen) AppInfo.notificationsCount = 0
                }, LoadErrorLogger))
            }
            return
        }

        listController?.reset()
    }

    private fun applyResponse(r: NotificationsGetResponse) {
        // Each null field leaves its counter unchanged. `serverTime` is then stored as the next
        // offset whether or not it is null.
        r.totalCount?.let { AppInfo.notificationsCount = it }
        r.unviewedCount?.let { AppInfo.friendRequestsCount = it }
        nextOffset = r.serverTime
        view.setHeaderCounts(r.lastViewed, r.totalCount)
    }

    private fun refreshFromNetwork(goTop: Boolean) {
        loadNotifications(false)
    }

    // Collects ids of viewed notifications and reports the new ones to analytics in one batch.
    private class ViewedIdsTracker {

        /**
         * Never cleared, so each id is reported at most once for the life of this presenter.
         */
        private val sentIds = LinkedHashSet<String>()
        /**
         * Emptied after each send, so every flush reports only ids marked since the previous one.
         */
        private val pendingIds = LinkedHashSet<String>()

        fun flush() {
            if (pendingIds.isNotEmpty()) {
                val array = JSONArray()
                for (id in pendingIds) {
                    array.put(id)
                }
                val event = Analytics.event("notify")
                event.putParam("action", "view")
                event.putParam("notify_ids", array)
                event.send()
                pendingIds.clear()
            }
        }

        fun markViewed(viewedId: String) {
            if (!sentIds.contains(viewedId)) {
                sentIds.add(viewedId)
                pendingIds.add(viewedId)
            }
        }
    }

    class PaymentNotificationEvent(
        val transferId: Int,
        private val eventCode: Int
    ) {
        /**
         * Only `eventCode` 0 counts as success; for example, 0 gives true and 5 gives false.
         */
        val isSuccess: Boolean
            get() = eventCode == 0

        override fun toString(): String {
            return "PaymentNotificationEvent(transferId=$transferId, eventCode=$eventCode)"
        }

        companion object
    }

    class EmptyHolder

    /**
     * Separate loggers for the load, action and counter paths; each only logs the error.
     */
    private object LoadErrorLogger : Consumer<Throwable> {

        override fun accept(t: Throwable) {
            L.e(t)
        }
    }

    private object ActionErrorLogger : Consumer<Throwable> {
        override fun accept(t: Throwable) {
            L.e(t)
        }
    }

    private object ReadCounterErrorLogger : Consumer<Throwable> {
        override fun accept(t: Throwable) {
            L.e(t)
        }
    }

    companion object {
        private fun requestNotifications(
            pageSize: Int,
            startFrom: String?,
            offset: Int,
            markAsSeen: Boolean,
            startFromId: Int?
        ): Observable<NotificationsGetResponse> {
            // Results are observed on the main thread because every subscriber touches the view or
            // `items`.
            return NotificationsGet(
                startFrom,
                pageSize,
                offset,
                markAsSeen,
                startFromId
            ).execute().observeOn(AndroidSchedulers.mainThread())
        }
    }
}
