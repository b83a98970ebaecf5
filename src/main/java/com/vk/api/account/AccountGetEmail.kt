package com.vk.api.account

import com.vk.api.base.ApiRequest
import org.json.JSONObject

/**
 * The account's e-mail, for the web app that asked for it (account.getEmail).
 */
class AccountGetEmail(appId: Int) : ApiRequest<String>("account.getEmail") {
    init {
        putParam("app_id", appId)
    }

    override fun parseResponse(json: JSONObject): String = json.getJSONObject("response").getString("email")
}
