package com.vk.api.masks

import com.vk.api.base.ApiRequest
import org.json.JSONObject

/**
 * Tells the server the user has seen a new mask; answers whether it took the mark.
 */
class CheckMaskAvailability(maskId: String) : ApiRequest<Boolean>("masks.checkAvailability") {

    init {
        putParam("mask_id", maskId)
    }

    override fun parseResponse(response: JSONObject): Boolean = response.optInt("response") == 1
}
