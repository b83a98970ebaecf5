package com.vk.dto.masks

import com.renrero.next.UserProfile
import com.renrero.next.api.models.Group
import com.vk.dto.common.Image
import org.json.JSONObject

/**
 * A camera mask as masks.getById and masks.getCatalog give it: where its archive lies, the engine
 * version it needs, its preview and the profile or community that made it.
 */
class Mask(
        val id: Int,
        val ownerId: Int,
        val sectionId: Int,
        val version: Int,
        val minEngineVersion: Int,
        val url: String?,
        val image: Image,
        val isRestricted: Boolean,
        val isIntrigue: Boolean,
        var isNew: Boolean,
        val profile: UserProfile?,
        val group: Group?
) {

    /** Owner and id, the form the API takes mask ids in. */
    val fullId: String
        get() = "${ownerId}_$id"

    /** Names the mask's folder and its place among the recent masks. */
    val key: String
        get() = fullId

    fun isSame(other: Mask?) = other != null && other.id == id && other.ownerId == ownerId

    override fun equals(other: Any?) = other is Mask && isSame(other) && other.version == version

    override fun hashCode() = 31 * (31 * id + ownerId) + version

    companion object {
        fun fromJson(json: JSONObject, profile: UserProfile?, group: Group?): Mask {
            val images = json.optJSONArray("images")
            return Mask(json.optInt("id"), json.optInt("owner_id"), json.optInt("section_id"),
                    json.optInt("version"), json.optInt("engine_version"), json.optString("url", null),
                    if (images != null) Image(images) else Image.EMPTY,
                    json.optBoolean("is_restricted"), json.optBoolean("is_intrigue"), json.optBoolean("is_new"),
                    profile, group)
        }
    }
}
