/*
 * Searches places near a coordinate within a radius, optionally by text, and parses the paged
 * reply into geo locations. Any exception while parsing yields an empty page instead of an error.
 */
package com.vk.api.places

import com.vk.api.base.ApiRequest
import com.vk.core.common.PaginationParser
import com.vk.core.common.VkPaginationList
import com.vk.dto.common.GeoLocation
import com.vk.dto.common.parse
import org.json.JSONObject

class SearchPlaces(
    latitude: Double,
    longitude: Double,
    radius: Int,
    q: String,
    offset: Int,
    count: Int
) : ApiRequest<VkPaginationList<GeoLocation>>("places.search") {
    private fun parseGeoLocations(response: JSONObject): VkPaginationList<GeoLocation> {
        return try {
            PaginationParser.parseItemsWith(response.optJSONObject("response")) { json ->
                GeoLocation.parse(json)
            }
        } catch (e: Exception) {
            // Fallback page: no items, a total of 0 and the false flag.
            VkPaginationList(ArrayList(), 0, false)
        }
    }

    override fun parseResponse(response: JSONObject) = parseGeoLocations(response)
    init {
        // Coordinates are sent as their Double string form.
        putParam("latitude", latitude.toString())
        putParam("longitude", longitude.toString())
        putParam("radius", radius)
        putParam("offset", offset)
        // A count of zero or less is left out.
        if (count > 0) {
            putParam("count", count)
        }
        // An empty query is not sent.
        if (q.isNotEmpty()) {
            putParam("q", q)
        }
    }
}
