/*
 * Calls articles.getByLink with extended data and builds a list of Article from the answer, each
 * paired with its owner. Profiles and groups are first gathered into one SparseArray keyed by
 * owner id. The item parser then looks up each article's owner_id in that array.
 */
package com.vk.api.articles

import android.util.SparseArray
import com.vk.api.base.ApiRequest
import com.vk.dto.articles.Article
import com.vk.dto.newsfeed.Owner
import com.renrero.next.data.VKList
import org.json.JSONObject

class GetArticlesByLinkRequest(urls: String) : ApiRequest<VKList<Article>>("articles.getByLink") {

    init {
        putParam("links", urls)
        putParam("extended", 1)
    }

    override fun parseResponse(json: JSONObject): VKList<Article> {

        val resp = json.optJSONObject("response")

        val ownersSparse = SparseArray<Owner>()

        resp.optJSONArray("profiles")?.let {
            for (i in 0 until it.length()) {
                it.optJSONObject(i)?.let {
                    val owner = Owner.fromProfile(it)
                    ownersSparse.put(owner.id, owner)
                }
            }
        }

        // Groups are put after profiles, so a group whose id equals a profile's replaces that
        // profile in the map.
        resp.optJSONArray("groups")?.let {
            for (i in 0 until it.length()) {
                it.optJSONObject(i)?.let {
                    val owner = Owner.fromGroup(it)
                    ownersSparse.put(owner.id, owner)
                }
            }
        }

        return VKList(resp) {
            // An owner_id with no matching profile or group gives null as the article's owner.
            Article.parse(it, ownersSparse[it.optInt("owner_id")])
        }
    }
}
