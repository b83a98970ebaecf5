package com.vk.api.polls

import com.vk.api.base.ApiRequest
import com.vk.dto.polls.PhotoPoll
import org.json.JSONObject

/**
 * Saves an uploaded photo as a poll background (polls.savePhoto), with what the upload server answered.
 */
class PollsSavePhoto(photo: String, hash: String) : ApiRequest<PhotoPoll>("polls.savePhoto") {
    init {
        putParam("photo", photo)
        putParam("hash", hash)
    }

    override fun parseResponse(json: JSONObject): PhotoPoll = PhotoPoll.parse(json.getJSONObject("response"))
}
