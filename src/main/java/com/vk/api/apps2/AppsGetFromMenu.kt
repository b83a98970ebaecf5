/*
 * Builds an apps.getFromMenu request limited to five results with a caller-chosen filter that
 * defaults to html. It then turns each object in response.items into an ApiApplication and returns
 * the list untyped.
 */
package com.vk.api.apps2

import com.vk.api.base.ApiRequest
import com.renrero.next.data.ApiApplication
import org.json.JSONObject

class AppsGetFromMenu(private val filter: String = "html") : ApiRequest<Any?>("apps.getFromMenu") {

    init {
        putParam("count", 5)
        putParam("filter", filter)
    }

    override fun parseResponse(response: JSONObject): Any? {
        val items = response.optJSONObject("response").optJSONArray("items")
        val applications = ArrayList<ApiApplication>()
        var i = 0
        // A missing items array fails this assertion, and entries that are not objects are skipped
        // below.
        val N = items!!.length()
        while (i < N) {
            val o = items.optJSONObject(i)
            if (o != null) {
                applications.add(ApiApplication(o))
            }
            i++
        }
        return applications
    }

    companion object
}
