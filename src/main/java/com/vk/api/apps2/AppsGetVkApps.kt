/*
 * Requests app catalog sections for a section id, optionally narrowed by coordinates, and turns
 * each entry of the response array into an AppsSection. Each AppsSection holds the section's id,
 * title, count and parsed ApiApplication list, and all of them are gathered into a VKList.
 * Parameters are set once in init, and parsing walks the sections first, then each section's
 * items.
 */
package com.vk.api.apps2

import com.vk.api.base.ApiRequest
import com.vk.dto.apps.AppsSection
import com.renrero.next.data.ApiApplication
import com.renrero.next.data.VKList
import org.json.JSONObject

class AppsGetVkApps(private val sectionId: String?, latitude: Double, longitude: Double) : ApiRequest<VKList<AppsSection>>("apps.getVkApps") {

    init {
        putParam("section_id", sectionId)
        // Coordinates are sent only when both are non-zero, so a zero in either, e.g. (0.0, 37.6),
        // drops both parameters.
        if (latitude != 0.0 && longitude != 0.0) {
            putParam("latitude", latitude.toString())
            putParam("longitude", longitude.toString())
        }
    }

    override fun parseResponse(response: JSONObject): VKList<AppsSection> {
        val list = VKList<AppsSection>()
        val sections = response.getJSONArray("response")
        var j = 0
        val Split = sections.length()
        while (j < Split) {
            val section = sections.getJSONObject(j)
            // getString, getJSONArray and getInt throw on missing keys, so one malformed section
            // fails the whole parse instead of being skipped.
            val id = section.getString("id")
            val items = section.getJSONArray("items")
            val apps = ArrayList<ApiApplication>(items.length())

            var i = 0
            val N = items.length()
            while (i < N) {
                val o = items.optJSONObject(i)
                if (o != null) {
                    val app = ApiApplication(o)
                    apps.add(app)
                }
                i++
            }

            val title = section.getString("title")
            val count = section.getInt("count")
            list.add(AppsSection(id, apps, title, count))
            j++
        }
        return list
    }

}
