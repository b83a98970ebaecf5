/*
 * Holds an artist's id, name, bio, genres and photo image. It converts the artist to and from two
 * forms: a stream, written by serializeTo and read back by the Serializer constructor in the same
 * field order, and a JSON object, read by the JSONObject constructor. CREATOR and PARSER wrap
 * those two constructors as factories. Equality and hashing cover all five fields.
 */
package com.vk.music.dto

import com.vk.core.serialize.Serializer
import com.vk.dto.common.Image
import com.renrero.next.data.JsonParser
import org.json.JSONException
import org.json.JSONObject

class Artist(val id: String, val name: String? = null, val bio: String? = null, val genres: List<Genre>? = null, val photos: Image? = null) : Serializer.StreamParcelableAdapter() {

    /**
     * An id of "" or "0" both count as absent.
     */
    fun hasId(): Boolean = !this.id.isEmpty() && this.id != "0"

    /**
     * A null name and an empty name both count as missing.
     */
    fun hasName(): Boolean = this.name != null && !this.name.isEmpty()

    /**
     * Reads fields in exactly the order serializeTo writes them. A null id read back becomes "",
     * so hasId() then returns false.
     */
    constructor(serializer: Serializer) : this(serializer.readString() ?: "", serializer.readString(), serializer.readString(), serializer.readArrayList(Genre.CREATOR), serializer.readStreamParcelable(Image::class.java.classLoader) as Image?) {
    }

    /**
     * org.json's optString yields "" for absent keys, so name and bio built here are empty rather
     * than null. The image is read from the "photo" key.
     */
    @Throws(JSONException::class)
    constructor(o: JSONObject) : this(o.optString("id"), o.optString("name"), o.optString("bio"), JsonParser.parseArray(o, "genres", Genre.JSON_CREATOR), Image(o.optJSONArray("photo"))) {
    }

    /**
     * The write order here must stay in step with the Serializer constructor's read order, or
     * fields land in the wrong slots.
     */
    override fun serializeTo(serializer: Serializer) {
        serializer.writeString(this.id)
        serializer.writeString(this.name)
        serializer.writeString(this.bio)
        serializer.writeList(this.genres)
        serializer.writeStreamParcelable(this.photos)
    }

    /**
     * The same reference is equal at once. Any other Artist must match on all five fields, and
     * anything else is unequal.
     */
    override fun equals(other: Any?): Boolean {
        if (this !== other) {
            if (other is Artist) {
                if (this.id == other.id && this.name == other.name && this.bio == other.bio && this.genres == other.genres && this.photos == other.photos) {
                    return true
                }
                return false
            }

            return false
        }

        return true
    }

    /**
     * Uses the same five fields as equals, so equal artists hash alike. Null fields add 0, and
     * each step multiplies by 31.
     */
    override fun hashCode(): Int {
        var result = this.id.hashCode()
        result = result * 31 + (this.name?.hashCode() ?: 0)
        result = result * 31 + (this.bio?.hashCode() ?: 0)
        result = result * 31 + (this.genres?.hashCode() ?: 0)
        result = result * 31 + (this.photos?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "Artist(id=" + this.id + ", name=" + this.name + ", bio=" + this.bio + ", genres=" + this.genres + ", photos=" + this.photos + ")"
    }

    companion object {

        @JvmField
        final val CREATOR: Serializer.Creator<Artist> = object : Serializer.Creator<Artist> {
            override fun createFromSerializer(serializer: Serializer): Artist {
                return Artist(serializer)
            }

            override fun newArray(size: Int): Array<Artist?> {
                return arrayOfNulls<Artist>(size)
            }
        }

        @JvmField
        final val PARSER: JsonParser<Artist> = object : JsonParser<Artist> {
            @Throws(JSONException::class)
            override fun parse(json: JSONObject): Artist {
                return Artist(json)
            }
        }
    }
}
