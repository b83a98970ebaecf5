package com.vk.api.polls

import com.vk.api.base.ApiRequest
import org.json.JSONObject

/**
 * Where a poll's background photo is uploaded (polls.getPhotoUploadServer): the upload_url.
 */
class PollsGetPhotoUploadServer(ownerId: Int) : ApiRequest<String>("polls.getPhotoUploadServer") {
    init {
        putParam("owner_id", ownerId)
    }

    override fun parseResponse(json: JSONObject): String = json.getJSONObject("response").getString("upload_url")
}
