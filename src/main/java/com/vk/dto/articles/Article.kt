package com.vk.dto.articles

import com.vk.core.serialize.Serializer
import com.vk.dto.newsfeed.Owner
import com.vk.dto.photo.Photo
import org.json.JSONObject

/**
 * An article of an author's page: its texts, cover photo and links, the state it is in ("available", "deleted",
 * "protected", "banned") and whether the user keeps it in favourites.
 */
class Article(
        val id: Int,
        val ownerId: Int,
        val accessKey: String?,
        val date: Long,
        val title: String?,
        val text: String?,
        val owner: Owner?,
        val url: String?,
        val viewUrl: String?,
        val state: String?,
        val photo: Photo?,
        val views: Int,
        private val favorite: Boolean,
        var available: Boolean
) : Serializer.StreamParcelableAdapter() {

    /** As last changed in the app (the fave states by url), else as the server gave it. */
    val isFavorite: Boolean
        get() = faveStates[url] ?: favorite

    val isPinned = false
    val isHidden = false
    val isDeleted: Boolean
        get() = state == "deleted"
    val isBanned: Boolean
        get() = state == "banned"
    val isProtected: Boolean
        get() = state == "protected"

    fun getSubtitle(width: Int): String? = text

    fun getPhotoUrl(width: Int): String? = photo?.getImageByWidth(width)?.url

    override fun serializeTo(s: Serializer) {
        s.writeInt(id)
        s.writeInt(ownerId)
        s.writeString(accessKey)
        s.writeLong(date)
        s.writeString(title)
        s.writeString(text)
        s.writeStreamParcelable(owner)
        s.writeString(url)
        s.writeString(viewUrl)
        s.writeString(state)
        s.writeStreamParcelable(photo)
        s.writeInt(views)
        s.writeBoolean(favorite)
        s.writeBoolean(available)
    }

    companion object {
        /** The fave state of the articles the user faved or unfaved here, by url. */
        @JvmStatic
        val faveStates = HashMap<String?, Boolean>()

        @JvmStatic
        fun parse(json: JSONObject, owner: Owner?): Article {
            val state = json.optString("state", "available")
            return Article(json.optInt("id"), json.optInt("owner_id"), json.optString("access_key", null),
                    json.optLong("date"), json.optString("title", null), json.optString("subtitle", null), owner,
                    json.optString("url", null), json.optString("view_url", null), state,
                    json.optJSONObject("photo")?.let { Photo(it) }, json.optInt("views"),
                    json.optBoolean("is_favorite"), state == "available")
        }

        @JvmField
        val CREATOR = object : Serializer.Creator<Article> {
            override fun createFromSerializer(s: Serializer) = Article(s.readInt(), s.readInt(), s.readString(),
                    s.readLong(), s.readString(), s.readString(), s.readStreamParcelable(Owner::class.java.classLoader),
                    s.readString(), s.readString(), s.readString(), s.readStreamParcelable(Photo::class.java.classLoader),
                    s.readInt(), s.readBoolean(), s.readBoolean())

            override fun newArray(size: Int): Array<Article?> = arrayOfNulls(size)
        }
    }
}
