/*
 * Base class for paged search requests that return list items. Its init sends the query, limit,
 * offset and func_v. Its static helpers let subclasses turn a named hints section of the response
 * into profiles and a suggestion, and both helpers return null when given a null response.
 */
package com.vk.api.search

import com.vk.api.base.ApiRequest
import com.vk.common.list.ListItem
import com.vk.dto.discover.search.SearchSuggestionItem
import com.renrero.next.UserProfile
import com.renrero.next.api.models.Group
import com.renrero.next.data.VKList
import org.json.JSONObject

abstract class SearchRequest(factory: String, query: String?, count: Int, offset: Int) : ApiRequest<VKList<ListItem>>(factory) {
    companion object {
        @JvmStatic
        fun parseSuggestion(json: JSONObject?, hintsKey: String): SearchSuggestionItem? {
            // Only the first suggested query is used, and a blank one yields null.
            val hints = json?.optJSONObject(hintsKey)
            val sq = hints?.optJSONArray("suggested_queries")
            if (sq != null && sq.length() > 0) {
                val suggestion = sq.getString(0)
                if (!suggestion.isBlank()) return SearchSuggestionItem(suggestion)
            }
            return null
        }

        @JvmStatic
        fun parseProfiles(json: JSONObject?, hintsKey: String, isStrictHints: Boolean): ArrayList<UserProfile>? {
            var result: ArrayList<UserProfile>? = null
            val profilesJson = json?.optJSONObject(hintsKey)
            val items = profilesJson?.optJSONArray("items")

            // Strict mode unwraps a profile, user or group object from each item, while the other
            // mode reads each item itself as a profile. In both modes a missing items array
            // returns null, an empty one returns an empty list, and entries that are not objects
            // are skipped.
            if (isStrictHints) {
                if (items == null) return result
                result = ArrayList<UserProfile>(items.length())
                for (i in 0..items.length() - 1) {
                    val jItem = items.optJSONObject(i)
                    jItem?.run {
                        result.add(parseProfile(jItem))
                    }
                }
            } else if (items != null) {
                result = ArrayList<UserProfile>(items.length())
                for (i in 0..items.length() - 1) {
                    val jItem = items.optJSONObject(i)
                    jItem?.run {
                        val profile = UserProfile(this)
                        profile.description = jItem.optString("description")
                        result.add(profile)
                    }
                }
            }
            return result
        }

        private fun parseProfile(jItem: JSONObject): UserProfile {
            val profile: UserProfile = when {
                jItem.has("profile") -> parseFriend(jItem, "profile")
                jItem.has("user") -> parseFriend(jItem, "user")
                jItem.has("group") -> UserProfile(Group(jItem.getJSONObject("group")))
                else -> UserProfile()
            }
            // An item with none of the three keys still yields an empty UserProfile carrying the
            // item's description.
            profile.description = jItem.optString("description")
            return profile
        }

        private fun parseFriend(jItem: JSONObject, key: String): UserProfile {
            val jProfile = jItem.getJSONObject(key)
            val f = UserProfile(jProfile)

            val friendStatus = jProfile.optInt("friend_status")
            // Only friend_status 1 or 3 marks the profile as a friend, and a missing field reads
            // as 0.
            f.isFriend = friendStatus == 3 || friendStatus == 1

            return f
        }
    }

    init {
        // q is left out for a null or empty query, while limit, offset and func_v are always sent.
        if (query != null && query.isNotEmpty()) {
            putParam("q", query)
        }

        putParam("limit", count)
        putParam("offset", offset)
        putParam("func_v", 1)
    }
}
