package com.vk.api.money

import com.vk.api.base.ApiRequest
import com.vk.dto.money.MoneyTransfer
import org.json.JSONObject

/** Accepts a money transfer sent to the user (money.acceptTransfer); the answer is the transfer. */
class MoneyAcceptTransfer(transferId: Int, fromId: Int, toId: Int) : ApiRequest<MoneyTransfer>("money.acceptTransfer") {
    init {
        putParam("transfer_id", transferId)
        putParam("from_id", fromId)
        putParam("to_id", toId)
    }

    override fun parseResponse(response: JSONObject) = MoneyTransfer(response.getJSONObject("response"))
}
