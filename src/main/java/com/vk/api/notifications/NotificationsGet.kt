/*
 * Builds the notifications request and turns its reply into a NotificationsGetResponse. The init
 * block picks a time or cursor start, sets the view-marking flags and the profile fields wanted.
 * parseResponse puts a friend-requests summary first when one is present, then each parsed
 * notification. It shares one NotificationsParser across the page and finishes it after the items
 * are parsed. execute exposes the request as an Observable.
 */
package com.vk.api.notifications

import com.vk.api.base.ApiRequest
import com.vk.dto.notifications.FriendRequestsItem
import com.vk.dto.notifications.NotificationItem
import com.vk.dto.notifications.NotificationsGetResponse
import com.vk.dto.notifications.NotificationsGetResponse.NotificationsResponseItem
import com.vk.dto.notifications.NotificationsParser
import com.renrero.next.UserProfile
import io.reactivex.Observable
import org.json.JSONObject

/**
 * A page of the notifications (execute.getNotifications), from the cursor startFrom or, with
 * startTime, the newest since then; the second form is the list filtered by a query.
 */
class NotificationsGet(startFrom: String?, count: Int, markAsViewedBeforeTime: Int, markAsViewed: Boolean, startTime: Int?) :
    ApiRequest<NotificationsGetResponse>("execute.getNotifications") {

    /**
     * Null from starts at "0", marks nothing, and has no startTime, so start_from is sent. This
     * body runs after init, so query is added last and only when non-null.
     */
    constructor(query: String?, from: String?, count: Int) : this(from ?: "0", count, 0, false, null) {
        query?.let { putParam("query", it) }
    }

    init {
        putParam("func_v", "2")
        // start_time and start_from are exclusive: once startTime is given, the cursor is ignored.
        if (startTime != null) {
            putParam("start_time", startTime)
        } else {
            putParam("start_from", startFrom)
        }
        // Zero or less sends no upper bound for marking.
        if (markAsViewedBeforeTime > 0) {
            putParam("mark_as_viewed_before_time", markAsViewedBeforeTime)
        }
        // Always sent, as 1 or 0.
        putParam("mark_as_viewed_after", if (markAsViewed) 1 else 0)
        putParam("count", count)
        putParam("photo_sizes", 1)
        putParam("fields", "name,screen_name,photo_50,photo_100,photo_200,sex,verified,can_write_private_message")
    }

    override fun parseResponse(response: JSONObject): NotificationsGetResponse {
        val respObj = response.getJSONObject("response")
        // optInt yields 0 for a missing key, so absent counts read as zero.
        val newCount = respObj.optInt("new_notifications_count")
        val friendRequestsCount = respObj.optInt("friend_requests")
        val serverTime = respObj.optInt("server_time")
        val notificationsObj = respObj.optJSONObject("notifications")
        val requestObj = respObj.optJSONObject("friendRequests")
        val items = ArrayList<NotificationsResponseItem>()
        // These stay null when the reply has no notifications object.
        var lastViewed: Int? = null
        var nextFrom: String? = null
        // The friend-requests summary, when present, always comes before the notifications, with
        // only its middle slot set.
        requestObj?.let {
            val f = FriendRequestsItem(
                profile = it.optJSONObject("profile")?.let(::UserProfile),
                count = it.optInt("count"),
                countUnread = it.optInt("count_unread")
            )
            items.add(NotificationsResponseItem(null, f, null))
        }
        notificationsObj?.let {
            // One parser serves every item on the page, and finish is called after all of them are
            // parsed.
            val parser = NotificationsParser(it)
            lastViewed = it.optInt("last_viewed")
            // org.json's optString returns an empty string rather than null for a missing key, so
            // nextFrom is non-null whenever the notifications object exists.
            nextFrom = it.optString("next_from")
            val itemsArr = it.optJSONArray("items")
            itemsArr
                    ?.let { arr ->
                        val parsed = ArrayList<NotificationsResponseItem>(arr.length())
                        for (i in 0 until arr.length()) {
                            val n = arr.optJSONObject(i)
                            // Entries that are not JSON objects are skipped.
                            if (n != null) {
                                parsed.add(NotificationsResponseItem.fromNotificationItem(NotificationItem.parse(n, parser)))
                            }
                        }
                        parsed
                    }
                    ?.let { list ->
                        items.addAll(list)
                    }
            parser.finish()
        }
        return NotificationsGetResponse(newCount, friendRequestsCount, serverTime, lastViewed, items, nextFrom)
    }

    override fun getErrorCodes() = intArrayOf(100)

    /**
     * Thin wrapper over the base toObservable.
     */
    fun execute(): Observable<NotificationsGetResponse> = toObservable()
}
