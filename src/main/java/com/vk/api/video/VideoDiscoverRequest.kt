/*
 * Fetches videos related to one video and attaches owner details to each. Profiles and groups from
 * the response are indexed by id in one SparseArray. Each video whose ownerId is found there takes
 * that owner's name, photo and verification info. The result pairs the video list with the
 * response count, which falls back to 0 when missing.
 */
package com.vk.api.video

import android.util.SparseArray
import com.vk.api.base.ApiRequest
import com.vk.dto.common.VideoFile
import com.renrero.next.UserProfile
import org.json.JSONObject

class VideoDiscoverRequest(videoId: Int, ownerId: Int, offset: Int, count: Int, ref: String) : ApiRequest<Pair<ArrayList<VideoFile>, Int>>("video.getVideoDiscover") {
    init {
        putParam("video_id", videoId)
        putParam("owner_id", ownerId)
        putParam("offset", offset)
        putParam("count", count)
        putParam("ref", ref)
        putParam("fields", "photo_100,friend_status,member_status,verified,trending")
    }

    override fun parseResponse(json: JSONObject): Pair<ArrayList<VideoFile>, Int> {
        val res: ArrayList<VideoFile> = arrayListOf()
        // The response object and its items array are required and throw when absent, while
        // profiles and groups are optional.
        val response = json.getJSONObject("response")
        val videos = response.getJSONArray("items")
        val profiles = response.optJSONArray("profiles")
        val groups = response.optJSONArray("groups")
        val count = response.optInt("count")

        val profilesMap = SparseArray<UserProfile>()
        if (profiles != null) {
            for (i in 0..profiles.length() - 1) {
                val profileJson = profiles.getJSONObject(i)
                val profile = UserProfile()

                // id, first_name and last_name are read with getters that throw if a field is
                // missing, while photo_100 falls back to an empty string.
                profile.uid = profileJson.getInt("id")
                profile.firstName = profileJson.getString("first_name")
                profile.lastName = profileJson.getString("last_name")

                profile.verifyInfo.parse(profileJson)

                profile.fullName = profile.firstName + " " + profile.lastName
                profile.photo = profileJson.optString("photo_100")
                profilesMap.put(profile.uid, profile)
            }
        }

        if (groups != null) {
            for (i in 0..groups.length() - 1) {
                val groupJson = groups.getJSONObject(i)
                val profile = UserProfile()

                // Groups are stored under the negated id, so a video whose ownerId is -15 matches
                // group 15. Here name and photo_100 are both required.
                profile.uid = -groupJson.getInt("id")
                profile.fullName = groupJson.getString("name")
                profile.photo = groupJson.getString("photo_100")

                profile.verifyInfo.parse(groupJson)

                profilesMap.put(profile.uid, profile)
            }
        }

        for (i in 0..videos.length() - 1) {
            val video = VideoFile(videos.getJSONObject(i))
            // Videos whose owner is not in the map are still added, without owner fields set here.
            if (profilesMap.indexOfKey(video.ownerId) >= 0) {
                val p = profilesMap.get(video.ownerId)
                video.ownerName = p.fullName
                video.ownerPhoto = p.photo
                video.ownerVerifyInfo = p.verifyInfo
            }
            res += video
        }
        return Pair(res, count)
    }
}
