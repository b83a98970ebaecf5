/*
 * Requests friend-request notifications with mutual friends and messages, and parses them in two
 * passes. parseResponse first indexes each object in the response's profiles array by uid. The
 * companion parse then builds one RequestUserProfile per item, looking up its profile by user_id
 * and attaching the message, the ts timestamp and mutual friends resolved against the provider's
 * users. When the profiles array is absent, the result is an empty list.
 */
package com.vk.api.execute

import android.util.SparseArray
import com.vk.api.execute.FriendRequests.FriendUserSource
import com.renrero.next.RequestUserProfile
import com.renrero.next.UserProfile
import com.renrero.next.data.JsonParser
import com.renrero.next.data.VKList
import org.json.JSONObject

class FriendRequestsNotificationsRequest(private val profileProvider: FriendUserSource, count: Int, offset: Int): com.vk.api.base.ApiRequest<Any>("execute.getFriendRequestsNotifications") {
    companion object {
        fun parse(json: JSONObject, users: ArrayList<UserProfile>, profilesById: SparseArray<RequestUserProfile>?): VKList<RequestUserProfile> {
            // A null map means no profiles array came back, so an empty list is returned without
            // reading items.
            return if (profilesById != null) {
                VKList(json, JsonParser {
                    val userId = it.getInt("user_id")
                    val user = profilesById.get(userId)
                    val item = RequestUserProfile(user as UserProfile)

                    item.message = it.optString("message")
                    item.requestDate = it.optInt("ts")
                    // Mutual friends are matched against the users list passed in, which
                    // parseResponse takes from the profile provider.
                    RequestUserProfile.setMutual(item, it.optJSONObject("mutual"), users)
                    item
                })
            } else {
                VKList<RequestUserProfile>()
            }
        }
    }

    init {
        putParam("count", count)
        putParam("offset", offset)
        putParam("sort", 0)
        putParam("need_mutual", 1)
        putParam("need_messages", 1)
        putParam("fields", "online,photo_50,photo_100,photo_200,career,city,country,education")
    }

    override fun parseResponse(json: JSONObject): Any {
        var ids: SparseArray<RequestUserProfile>? = null
        val relevant = profileProvider.users
        val jResponse = json.getJSONObject("response")
        val jRelevant = jResponse.optJSONArray("profiles")
        if (jRelevant != null) {
            ids = SparseArray()
            for (i in 0 until jRelevant.length()) {
                val jProfile = jRelevant.optJSONObject(i)
                if (jProfile != null) {
                    val profile = RequestUserProfile(UserProfile(jProfile))
                    // A later profile with the same uid replaces an earlier one in the index.
                    ids.put(profile.uid, profile)
                }
            }
        }
        if (ids != null) {
            val reqs = parse(jResponse, relevant, ids)
            // The index is only a lookup table for parse, so it is emptied once the list is built.
            ids.clear()
            return reqs
        } else
            return VKList<RequestUserProfile>()
    }
}
