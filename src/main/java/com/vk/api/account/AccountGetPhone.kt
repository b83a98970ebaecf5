package com.vk.api.account

import com.vk.api.base.ApiRequest
import org.json.JSONObject

/**
 * The account's phone number, for the web app that asked for it (account.getPhone).
 */
class AccountGetPhone(appId: Int) : ApiRequest<String>("account.getPhone") {
    init {
        putParam("app_id", appId)
    }

    override fun parseResponse(json: JSONObject): String = json.getJSONObject("response").getString("phone_number")
}
