package com.vk.api.notifications

import com.vk.api.base.ApiRequest
import io.reactivex.Observable
import org.json.JSONObject

/** Marks the notifications up to the given server time as viewed (notifications.markAsViewed). */
class MarkAsViewed(time: Int) : ApiRequest<Int>("notifications.markAsViewed") {
    init {
        putParam("time", time)
    }

    override fun parseResponse(response: JSONObject) = response.optInt("response")

    fun execute(): Observable<Int> = toObservable()
}
