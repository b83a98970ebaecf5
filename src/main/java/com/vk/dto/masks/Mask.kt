package com.vk.dto.masks

import android.location.Location
import com.renrero.next.UserProfile
import com.renrero.next.api.models.Group
import com.vk.core.serialize.Serializer
import com.vk.dto.common.Image
import org.json.JSONObject

/**
 * A camera mask as masks.getById and masks.getCatalog give it: where its archive lies, the engine
 * version it needs, its preview and the profile or community that made it. It is kept among the
 * recent masks without its maker's profile (a community maker is kept).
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
        val group: Group?,
        val hint: String? = null,
        val disclaimer: Disclaimer? = null,
        val geoArea: GeoArea? = null
) : Serializer.StreamParcelable {

    /** Owner and id, the form the API takes mask ids in. */
    val fullId: String
        get() = "${ownerId}_$id"

    /** Names the mask's folder and its place among the recent masks. */
    val key: String
        get() = fullId

    val isGeoMask: Boolean
        get() = geoArea != null

    fun hasHint() = !hint.isNullOrEmpty()

    fun hasDisclaimer() = disclaimer != null

    fun hasAuthor() = profile != null || group != null

    val authorName: String?
        get() = profile?.fullName ?: group?.name

    val authorPhoto: String?
        get() = profile?.photo ?: group?.photo

    /** The maker's page: a profile by its id, a community by its short name. */
    val authorLink: String?
        get() = when {
            profile != null -> "https://vk.com/id${profile.uid}"
            group != null -> "https://vk.com/${group.screenName ?: "club" + group.id}"
            else -> null
        }

    /** The same mask with its new mark set as given. */
    fun copyWithFlag(isNew: Boolean) = Mask(id, ownerId, sectionId, version, minEngineVersion, url, image,
            isRestricted, isIntrigue, isNew, profile, group, hint, disclaimer, geoArea)

    fun isSame(other: Mask?) = other != null && other.id == id && other.ownerId == ownerId

    override fun equals(other: Any?) = other is Mask && isSame(other) && other.version == version

    override fun hashCode() = 31 * (31 * id + ownerId) + version

    override fun serializeTo(s: Serializer) {
        s.writeInt(id)
        s.writeInt(ownerId)
        s.writeInt(sectionId)
        s.writeInt(version)
        s.writeInt(minEngineVersion)
        s.writeString(url)
        s.writeStreamParcelable(image)
        s.writeInt(if (isRestricted) 1 else 0)
        s.writeInt(if (isIntrigue) 1 else 0)
        s.writeInt(if (isNew) 1 else 0)
        s.writeStreamParcelable(group)
        s.writeString(hint)
        s.writeString(disclaimer?.title)
        s.writeString(disclaimer?.message)
        s.writeString(disclaimer?.link)
        s.writeInt(if (disclaimer != null) 1 else 0)
        s.writeString(geoArea?.let { "${it.latitude},${it.longitude},${it.radius}" })
    }

    /** A notice shown before the mask is first put on. */
    class Disclaimer(val title: String?, val message: String?, val link: String?) {
        fun hasTitle() = !title.isNullOrEmpty()
        fun hasLink() = !link.isNullOrEmpty()
    }

    /** The circle (radius in metres) where a geo mask unlocks. */
    class GeoArea(val latitude: Double, val longitude: Double, val radius: Float) {
        operator fun contains(location: Location): Boolean {
            val result = FloatArray(1)
            Location.distanceBetween(latitude, longitude, location.latitude, location.longitude, result)
            return result[0] <= radius
        }
    }

    companion object {
        /** The mask engine version this app understands (a mask needing a newer one is not offered). */
        @JvmStatic
        val supportedEngineVersion = 1

        @JvmField
        val CREATOR = object : Serializer.Creator<Mask> {
            override fun createFromSerializer(s: Serializer): Mask {
                val id = s.readInt()
                val ownerId = s.readInt()
                val sectionId = s.readInt()
                val version = s.readInt()
                val minEngineVersion = s.readInt()
                val url = s.readString()
                val image = s.readStreamParcelable<Image>(Image::class.java.classLoader) ?: Image.EMPTY
                val restricted = s.readInt() == 1
                val intrigue = s.readInt() == 1
                val isNew = s.readInt() == 1
                val group = s.readStreamParcelable<Group>(Group::class.java.classLoader)
                val hint = s.readString()
                val title = s.readString()
                val message = s.readString()
                val link = s.readString()
                val disclaimer = if (s.readInt() == 1) Disclaimer(title, message, link) else null
                val geo = s.readString()?.split(",")?.let { GeoArea(it[0].toDouble(), it[1].toDouble(), it[2].toFloat()) }
                return Mask(id, ownerId, sectionId, version, minEngineVersion, url, image, restricted, intrigue,
                        isNew, null, group, hint, disclaimer, geo)
            }

            override fun newArray(size: Int) = arrayOfNulls<Mask>(size)
        }

        fun fromJson(json: JSONObject, profile: UserProfile?, group: Group?): Mask {
            val images = json.optJSONArray("images")
            val disclaimer = json.optJSONObject("disclaimer")?.let {
                Disclaimer(it.optString("title", null), it.optString("text", null), it.optString("link", null))
            }
            val geo = json.optJSONObject("geo")?.let {
                GeoArea(it.optDouble("latitude"), it.optDouble("longitude"), it.optDouble("radius").toFloat())
            }
            return Mask(json.optInt("id"), json.optInt("owner_id"), json.optInt("section_id"),
                    json.optInt("version"), json.optInt("engine_version"), json.optString("url", null),
                    if (images != null) Image(images) else Image.EMPTY,
                    json.optBoolean("is_restricted"), json.optBoolean("is_intrigue"), json.optBoolean("is_new"),
                    profile, group, json.optString("hint", null), disclaimer, geo)
        }
    }
}
