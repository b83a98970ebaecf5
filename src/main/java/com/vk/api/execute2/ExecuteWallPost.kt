/*
 * Submits a wall post through an execute method and parses the created post back into a news
 * entry, resolving owners from the SparseArray given at construction. Construction sets the device
 * and mark_as_ads parameters, and addUriParams can then copy a URI's query parameters into the
 * request, returning this for chaining. Parsing first checks execute_errors and throws on its
 * first entry, and otherwise reads the first element of the response array as a post.
 */
package com.vk.api.execute2

import android.net.Uri
import android.util.SparseArray
import com.htc.htc600.htc600for4pda.DeviceID
import com.vk.api.base.ApiRequest
import com.vk.core.extensions.getQueryParam
import com.vk.dto.newsfeed.Owner
import com.vk.dto.newsfeed.entries.NewsEntryParser
import com.vk.im.api.exceptions.VKApiExecutionException
import org.json.JSONObject

class ExecuteWallPost(private val owners: SparseArray<Owner>) : ApiRequest<Any?>("execute.wallPost") {
    init {
        val device: String = DeviceID.DevicecID() + ":" +
                DeviceID.DevicecID() + ":" +
                DeviceID.DevicecID() + ":" +
                DeviceID.DevicecID()
        putParam("device", device)
        putParam("mark_as_ads", "0")
    }

    override fun parseResponse(json: JSONObject): Any? {
        val errors = json.optJSONArray("execute_errors")
        // Only the first execute error is reported; if that entry is not an object, the exception
        // carries code 0 and an empty message.
        if (errors != null && errors.length() > 0) {
            val ve = errors.optJSONObject(0)
            val code = ve?.optInt("error_code") ?: 0
            val msg = ve?.optString("error_msg") ?: ""
            throw VKApiExecutionException(code, methodName, false, msg)
        }
        val obj = json.optJSONArray("response")?.optJSONObject(0)
        // If the response array is absent, its first item is not an object, or parseByType returns
        // null, this assertion throws.
        return obj?.let { NewsEntryParser.parseByType("post", it, owners) }!!
    }

    fun addUriParams(uriString: String): ExecuteWallPost {
        var uri: Uri? = null
        try {
            uri = Uri.parse(uriString)
        } catch (ignored: NullPointerException) {
            // Uri.parse may throw NullPointerException
        }

        // A URI string that fails to parse leaves the request unchanged, and this is still
        // returned.
        if (uri != null) {
            val queryKeys = uri.queryParameterNames
            if (queryKeys != null) {
                for (key in queryKeys) {
                    // Keys for which getQueryParam gives null are skipped.
                    val value = getQueryParam(uri, key) ?: continue
                    putParam(key, value)
                }
            }
        }
        return this
    }

    private companion object
}
