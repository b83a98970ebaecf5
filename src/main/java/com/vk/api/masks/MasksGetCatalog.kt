/*
 * Fetches the mask catalog with extended data and builds a MasksCatalogItem for each entry of the
 * items array. Each item is parsed against lookup tables of the profiles and groups returned
 * alongside the items. Those arrays are read first into SparseArrays keyed by uid and id, and the
 * tables are cleared once every item is built, so they serve only during parsing.
 */
package com.vk.api.masks

import android.util.SparseArray
import com.vk.api.base.ApiRequest
import com.vk.dto.masks.MasksCatalogItem
import com.renrero.next.UserProfile
import com.renrero.next.api.models.Group
import org.json.JSONArray
import org.json.JSONObject

class MasksGetCatalog : ApiRequest<Any?>("masks.getCatalog") {

    init {
        putParam("extended", 1)
    }

    override fun parseResponse(response: JSONObject): Any? {
        val json = response.getJSONObject("response")
        val profiles: SparseArray<UserProfile>?
        val groups: SparseArray<Group>?
        val items: ArrayList<MasksCatalogItem>?
        var jsonArrayProfiles: JSONArray? = null
        // A missing profiles array leaves profiles null, and that null is passed to each item
        // parse.
        jsonArrayProfiles = json.optJSONArray("profiles")
        if (jsonArrayProfiles != null) {
            profiles = SparseArray()
            val length = jsonArrayProfiles!!.length()
            var i = 0
            while (i < length) {
                val jsonObject = jsonArrayProfiles!!.optJSONObject(i)
                if (jsonObject != null) {
                    val profile = UserProfile(jsonObject)
                    // With duplicate uids the last profile wins, since SparseArray.put replaces an
                    // existing key.
                    profiles.put(profile.uid, profile)
                }
                i++
            }
        } else {
            profiles = null
        }
        var jsonArrayGroups: JSONArray? = null
        jsonArrayGroups = json.optJSONArray("groups")
        if (jsonArrayGroups != null) {
            groups = SparseArray()
            val length = jsonArrayGroups!!.length()
            var i = 0
            while (i < length) {
                val jsonObject = jsonArrayGroups!!.optJSONObject(i)
                if (jsonObject != null) {
                    val group = Group(jsonObject)
                    groups.put(group.id, group)
                }
                i++
            }
        } else {
            groups = null
        }
        var jsonItems: JSONArray? = null
        jsonItems = json.optJSONArray("items")
        if (jsonItems != null) {
            // Items are parsed against both lookup tables, so this loop must stay after the
            // profile and group loops.
            items = ArrayList(jsonItems!!.length())
            val length = jsonItems!!.length()
            var i = 0
            while (i < length) {
                val jsonObject = jsonItems!!.optJSONObject(i)
                if (jsonObject != null) {
                    items.add(MasksCatalogItem.parse(jsonObject, profiles, groups))
                }
                i++
            }
        } else {
            items = null
        }
        // The tables are emptied only after every item has been parsed, since each parse reads
        // them.
        profiles?.clear()
        groups?.clear()
        // A missing items array makes this assertion throw instead of returning null, while an
        // empty array returns an empty list.
        return items!!
    }
}
