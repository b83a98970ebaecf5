package com.vk.webapp

import android.net.Uri
import android.preference.PreferenceManager
import com.vk.core.util.AppContextHolder
import org.json.JSONObject

object ResponseBuilder {

    /**
     * The host of the app's web pages: the API's host, the apiHost setting (its name: the pages' urls name no port).
     */
    fun getHost(): String = Uri.parse("http://" + PreferenceManager.getDefaultSharedPreferences(AppContextHolder.context).getString("apiHost", "")).host.orEmpty()

    /**
     * An event for the page: its type and data, as the bridge sends them.
     */
    fun buildResponse(type: String, data: JSONObject): JSONObject = JSONObject().put("type", type).put("data", data)
}
