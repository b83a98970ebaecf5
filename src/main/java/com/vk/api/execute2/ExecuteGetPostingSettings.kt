/*
 * Calls an execute method for posting settings near a point and splits its response into groups,
 * music tracks, videos, documents, places and search hints, packed into SearchResults. Parsing
 * goes through parsePostingSettings, which reads each section from the optional response object
 * with that section's own parser.
 */
package com.vk.api.execute2

import com.vk.api.base.ApiRequest
import com.vk.api.search.SearchHintsRequest
import com.vk.api.video.VideoListRequest
import com.vk.core.common.PaginationParser
import com.vk.core.extensions.toInt
import com.vk.dto.common.GeoLocation
import com.vk.newsfeed.posting.model.SearchResults
import com.renrero.next.api.Document
import com.renrero.next.api.models.Group
import com.renrero.next.audio.MusicTrack
import com.renrero.next.data.VKList
import org.json.JSONObject

class ExecuteGetPostingSettings(withContent: Boolean, withPosterSettings: Boolean, latitude: Float, longitude: Float) :
    ApiRequest<SearchResults>("execute.getPostingSettings") {

    init {
        putParam("latitude", latitude.toString())
        putParam("longitude", longitude.toString())
        // The boolean flags are sent as integers through toInt, not as true/false strings.
        putParam("isWithContent", withContent.toInt())
        putParam("isWithPosterSettings", withPosterSettings.toInt())
        putParam("func_v", 3)
    }

    override fun parseResponse(json: JSONObject): SearchResults {
        return parsePostingSettings(json)
    }

    private fun parsePostingSettings(json: JSONObject): SearchResults {
        // Any exception from any section parser throws away all partial results and yields
        // SearchResults.getEmpty(), so one malformed section empties the whole result.
        try {
            val response = json.optJSONObject("response")
            val groups = VKList(response?.optJSONObject("groups"), Group.PARSER)
            val music = PaginationParser.parseItems(response?.optJSONObject("music"), MusicTrack.PARSER)
            val videos = VideoListRequest.parse(response?.optJSONObject("videos"))
            val docs = PaginationParser.parseItems(response?.optJSONObject("docs"), Document.PARSER)
            val places = PaginationParser.parseItems(response?.optJSONObject("places"), GeoLocation.parser())
            val hints = SearchHintsRequest.parse(response?.optJSONObject("hints"))
            return SearchResults(groups, music, videos, docs, places, hints)
        } catch (ignored: Exception) {
            return SearchResults.getEmpty()
        }

    }

}
