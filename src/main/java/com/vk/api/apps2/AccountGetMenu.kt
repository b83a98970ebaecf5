/*
 * Requests the account menu and returns, untyped, whatever MenuResponse.parse builds from the
 * object under the response key.
 */
package com.vk.api.apps2

import com.vk.api.base.ApiRequest
import com.vk.dto.menu.MenuResponse
import org.json.JSONObject

class AccountGetMenu : ApiRequest<Any?>("account.getMenu") {

    override fun parseResponse(response: JSONObject): Any? {
        return MenuResponse.parse(response.getJSONObject("response"))
    }

}
