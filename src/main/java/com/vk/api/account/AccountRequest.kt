package com.vk.api.account

import com.vk.api.base.ApiRequest
import com.vk.toggle.FeatureToggles
import org.json.JSONObject

/**
 * The account's settings the server keeps: the feature toggles it sets, by key, which the app takes on
 */
class AccountRequest : ApiRequest<Boolean>("account.getInfo") {

    override fun parseResponse(json: JSONObject): Boolean {
        val toggles = json.getJSONObject("response").optJSONObject("feature_toggles") ?: JSONObject()
        val map = HashMap<String, String>()
        for (key in toggles.keys()) {
            map[key] = toggles.getString(key)
        }
        FeatureToggles.sync(HashMap(), map)
        return true
    }
}
