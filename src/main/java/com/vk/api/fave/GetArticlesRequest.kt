/*
 * Fetches favourite articles with extended owner data and attaches each article's owner. Objects
 * from the profiles and groups arrays are parsed into one SparseArray keyed by owner id. Each
 * response item is then parsed together with the owner that matches its owner_id.
 */
package com.vk.api.fave

import android.util.SparseArray
import com.vk.api.base.ApiRequest
import com.vk.dto.articles.Article
import com.vk.dto.newsfeed.Owner
import com.renrero.next.data.VKList
import org.json.JSONObject

class GetArticlesRequest(count: Int, offset: Int) : ApiRequest<VKList<Article>>("fave.getArticles") {
    init {
        this.putParam("count", count)
        this.putParam("offset", offset)
        this.putParam("extended", 1)
        this.putParam("photo_sizes", 1)
    }

    override fun parseResponse(json: JSONObject): VKList<Article> {
        val response = json.optJSONObject("response")
        val owners = SparseArray<Owner>()
        //users
        val arr_users = response.optJSONArray("profiles")
        if (arr_users != null) {
            // With an empty array, 0..length-1 becomes 0..-1, so the loop body never runs.
            for (i in 0..arr_users.length() - 1) {
                val json_owner = arr_users.optJSONObject(i)
                if (json_owner != null) {
                    val con = Owner.parseUser(json_owner)
                    owners.put(con.id, con)
                }
            }
        }
        //groups
        val arr_groups = response.optJSONArray("groups")
        // Groups go into the same map as users, so both are looked up by the article's owner_id
        // alone.
        if (arr_groups != null) {
            for (i in 0..arr_groups.length() - 1) {
                val json_owner = arr_groups.optJSONObject(i)
                if (json_owner != null) {
                    val con = Owner.parseGroup(json_owner)
                    owners.put(con.id, con)
                }
            }
        }

        return VKList(response) {
            // SparseArray.get returns null for an id with no parsed owner; a missing owner_id is
            // read as 0 and looked up the same way.
            Article.parse(it, owners.get(it.optInt("owner_id")))
        }
    }
}
