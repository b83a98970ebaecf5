/*
 * Holds a widget's branding, a nullable title and an image set, and moves it through the
 * Serializer stream and from JSON. serializeTo and createFromSerializer must keep the same order,
 * title then images, so that a written object reads back equal under equals. fromJson gives null
 * for a null object and for any type other than 1.
 */
package com.renrero.next.api.widget

import com.vk.core.serialize.Serializer
import com.vk.dto.common.Image
import org.json.JSONException
import org.json.JSONObject

class WidgetBranding(
    val title: String?,
    val images: Image
) : Serializer.StreamParcelableAdapter() {

    override fun serializeTo(serializer: Serializer) {
        serializer.writeString(title)
        serializer.writeStreamParcelable(images)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is WidgetBranding) return false

        if (title != other.title) return false
        if (images != other.images) return false

        return true
    }

    override fun hashCode(): Int {
        // A null title hashes as 0, which matches equals treating two null titles as equal.
        var result = title?.hashCode() ?: 0
        result = 31 * result + images.hashCode()
        return result
    }

    override fun toString(): String {
        return "WidgetBranding(title=$title, images=$images)"
    }

    companion object {
        @JvmField
        val CREATOR: Serializer.Creator<WidgetBranding> = object : Serializer.Creator<WidgetBranding> {
            override fun createFromSerializer(serializer: Serializer): WidgetBranding {
                return WidgetBranding(
                    title = serializer.readString(),
                    images = serializer.readStreamParcelable(Image::class.java.classLoader)!!
                )
            }

            override fun newArray(size: Int): Array<WidgetBranding?> {
                return arrayOfNulls(size)
            }
        }

        // Only entries of type 1 carry branding
        @Throws(JSONException::class)
        fun fromJson(json: JSONObject?): WidgetBranding? = json?.run {
            // When "type" is missing it defaults to 0, so that object also yields null.
            val type = optInt("type", 0)
            if (type == 1) {
                // optString returns an empty string, not null, for a missing title, so a branding
                // built from JSON never has a null title.
                return@run WidgetBranding(
                    title = optString("title"),
                    images = Image(optJSONArray("images"))
                )
            } else {
                return@run null
            }
        }
    }
}
