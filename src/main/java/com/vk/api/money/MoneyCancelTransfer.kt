package com.vk.api.money

import com.vk.api.base.ApiRequest
import org.json.JSONObject

/** Declines a money transfer sent to the user (money.cancelTransfer). */
class MoneyCancelTransfer(transferId: Int) : ApiRequest<Int>("money.cancelTransfer") {
    init {
        putParam("transfer_id", transferId)
    }

    override fun parseResponse(response: JSONObject) = response.optInt("response")
}
