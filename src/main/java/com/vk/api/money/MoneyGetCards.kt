package com.vk.api.money

import com.vk.api.base.ApiRequest
import com.vk.dto.money.MoneyGetCardsResult
import org.json.JSONObject

/** The user's cards for money transfers (money.getCards). */
class MoneyGetCards : ApiRequest<MoneyGetCardsResult>("money.getCards") {
    override fun parseResponse(response: JSONObject) = MoneyGetCardsResult(response.getJSONObject("response"))
}
