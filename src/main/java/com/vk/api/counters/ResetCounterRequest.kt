package com.vk.api.counters

import com.vk.api.base.ApiRequest
import org.json.JSONObject

/** Marks the discover grid's new items as seen on the server (account.resetCounter), so its badge clears. */
class ResetCounterRequest : ApiRequest<Boolean>("account.resetCounter") {
    init {
        putParam("counter", "discover")
    }

    override fun parseResponse(json: JSONObject): Boolean = json.optInt("response") == 1
}
