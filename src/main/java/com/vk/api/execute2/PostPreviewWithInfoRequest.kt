package com.vk.api.execute2

import android.net.Uri
import com.vk.api.base.ApiRequest
import com.vk.core.extensions.getQueryParam
import com.vk.dto.newsfeed.Owner
import com.vk.dto.newsfeed.PostPreviewWithInfo
import com.vk.dto.newsfeed.entries.NewsEntryParser
import com.renrero.next.api.models.Group
import com.renrero.next.data.ApiApplication
import org.json.JSONObject

/**
 * The post an app asks to publish, drawn from the same query it would be published with
 * (ExecuteWallPost.addUriParams), with the app and the community it would stand on.
 */
class PostPreviewWithInfoRequest(appId: Int, params: String) : ApiRequest<PostPreviewWithInfo>("execute.getPostPreviewWithInfo") {

    init {
        putParam("app_id", appId)
        val uri = Uri.parse(params)
        for (key in uri.queryParameterNames) {
            putParam(key, getQueryParam(uri, key) ?: continue)
        }
    }

    override fun parseResponse(json: JSONObject): PostPreviewWithInfo {
        val response = json.optJSONObject("response")
        val post = response?.optJSONObject("post")
        val app = response?.optJSONObject("app")?.let { ApiApplication(it) }
        return PostPreviewWithInfo(post?.let { NewsEntryParser.parseByType("post", it, Owner.parseOwners(response)) },
                app?.let { PostPreviewWithInfo.App(it.title, it.icon) }, response?.optJSONObject("group")?.let { Group(it) })
    }
}
