/*
 * One request type serves three video endpoints: a paged feed with profiles, an album listing, and
 * a search. Whatever the endpoint, parse first builds id-to-name and id-to-photo tables from the
 * response's profiles and groups. It then hands the items to PaginationParser and fills each
 * video's owner name and photo from those tables.
 */
package com.vk.api.video

import android.util.SparseArray
import com.vk.api.base.ApiRequest
import com.vk.core.common.PaginationParser
import com.vk.core.common.VkPaginationList
import com.vk.dto.common.VideoFile
import org.json.JSONObject

class VideoListRequest : ApiRequest<VkPaginationList<VideoFile>> {
    companion object {
        fun parse(json: JSONObject?): VkPaginationList<VideoFile> {
            try {
                val names = SparseArray<String>()
                val photos = SparseArray<String>()
                if (json != null) {
                    val jProfiles = json.optJSONArray("profiles")
                    var i = 0
                    val size: Int
                    if (jProfiles != null) {
                        size = jProfiles.length()
                        while (i < size) {
                            val jProfile = jProfiles.getJSONObject(i)
                            val id = jProfile.optInt("id")
                            // User names join first and last name with a space, and missing parts
                            // become empty strings.
                            val name = jProfile.optString("first_name") + " " + jProfile.optString("last_name")
                            val url = jProfile.optString("photo_100")
                            names.put(id, name)
                            photos.put(id, url)
                            i++
                        }
                    }
                }

                if (json != null) {
                    val jGroups = json.optJSONArray("groups")
                    var i = 0
                    val size: Int
                    if (jGroups != null) {
                        size = jGroups.length()
                        while (i < size) {
                            val jGroup = jGroups.getJSONObject(i)
                            // Groups use negated ids and their photo_200, so a video owned by
                            // group 8 looks up key -8.
                            val id = -jGroup.optInt("id")
                            val name = jGroup.optString("name")
                            val url = jGroup.optString("photo_200")
                            names.put(id, name)
                            photos.put(id, url)
                            i++
                        }
                    }
                }

                return PaginationParser.parseItemsWith(json) {
                    VideoFile(it).apply {
                        // An owner not in the tables gets null for both fields, since SparseArray
                        // returns null for an absent key.
                        ownerName = names[ownerId]
                        ownerPhoto = photos[ownerId]
                    }
                }
            } catch (e: Exception) {
                // Any exception during parsing yields an empty list instead of propagating.
                return VkPaginationList()
            }
        }
    }

    constructor(offset: Int, count: Int) : super("execute.getVideosWithProfiles") {
        addPagingParams(offset, count, true)
    }

    constructor(ownerId: Int, albumId: Int, searchOwn: Boolean) : super("video.get") {
        putParam("owner_id", ownerId)
        putParam("album_id", albumId)
        // This album listing always sends offset 0, count 0 and extended off.
        addPagingParams(0, 0, false)
    }

    constructor(query: String, offset: Int, count: Int, searchOwn: Boolean, extended: Boolean) : super("video.search") {
        putParam("q", query)
        // search_own, like extended, is sent as the string "1" or "0".
        putParam("search_own", if (searchOwn) "1" else "0")
        addPagingParams(offset, count, extended)
    }

    override fun parseResponse(json: JSONObject): VkPaginationList<VideoFile> {
        return parse(json.optJSONObject("response"))
    }

    /**
     * Every constructor calls this once, so each request carries offset, count and extended.
     */
    private fun addPagingParams(offset: Int, count: Int, extended: Boolean) {
        putParam("offset", offset)
        putParam("count", count)
        putParam("extended", if (extended) "1" else "0")
    }
}
