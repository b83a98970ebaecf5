/*
 * Models one sticker, parsed from JSON via fromJson or rebuilt from the Serializer stream via
 * CREATOR, both of which feed the same constructor. Identity is the numeric id alone: equals,
 * hashCode and toString ignore the images, the animation URL and the allowed flag. Image URLs are
 * resolved on request through the two NotificationImage fields, either of which may be null.
 */
package com.vk.dto.stickers

import android.text.TextUtils
import com.vk.core.serialize.Serializer
import com.vk.dto.common.NotificationImage
import org.json.JSONObject

class StickerItem(val id: Int, val image: NotificationImage?, val imageWithBackground: NotificationImage?, val animationUrl: String?, val isAllowed: Boolean) : Serializer.StreamParcelableAdapter() {

    /**
     * True only for a non-null, non-empty animationUrl; fromJson stores an empty string when
     * animation_url is absent, so that case reads false.
     */
    val hasAnimation: Boolean
        @JvmName("hasAnimation") get() = !TextUtils.isEmpty(animationUrl)

    fun getImageUrl(requestType: Int): String? {
        return image?.getUrl(requestType, 1.1f)
    }

    // Always asks for the 256 px variant, whatever size is requested
    fun getImageWithBackgroundUrl(requestType: Int): String? {
        return imageWithBackground?.getUrl(256)
    }

    /**
     * The fields are written in the exact order CREATOR reads them back; reordering either side
     * corrupts every field that follows.
     */
    override fun serializeTo(s: Serializer) {
        s.writeInt(id)
        s.writeStreamParcelable(image)
        s.writeStreamParcelable(imageWithBackground)
        s.writeString(animationUrl)
        s.writeBoolean(isAllowed)
    }

    /**
     * Two items with id 7 but different images are equal, so sets and maps keep only one of them.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as StickerItem

        return id == other.id
    }

    override fun hashCode(): Int {
        return id
    }

    override fun toString(): String {
        return "StickerItem(id=$id)"
    }

    companion object {

        @JvmStatic
        fun fromJson(o: JSONObject): StickerItem {
            // A missing sticker_id gives 0.
            val id = o.optInt("sticker_id")
            val images = o.optJSONArray("images")
            var image: NotificationImage? = null
            if (images != null) {
                // Without an images array the image stays null and getImageUrl returns null.
                image = NotificationImage.parse(images)
            }

            var imagesWithBackground: NotificationImage? = null
            val imagesWithBackgroundArray = o.optJSONArray("images_with_background")
            if (imagesWithBackgroundArray != null) {
                imagesWithBackground = NotificationImage.parse(imagesWithBackgroundArray)
            }

            val animationUrl = o.optString("animation_url")

            // An absent is_allowed defaults to allowed.
            val isAllowed = o.optBoolean("is_allowed", true)
            return StickerItem(id, image, imagesWithBackground, animationUrl, isAllowed)
        }

        @JvmField
        val CREATOR: Serializer.Creator<StickerItem> = object : Serializer.Creator<StickerItem> {
            override fun createFromSerializer(s: Serializer): StickerItem {
                val id = s.readInt()
                val image = s.readStreamParcelable<NotificationImage>(NotificationImage::class.java.classLoader)
                val imageWithBackground = s.readStreamParcelable<NotificationImage>(NotificationImage::class.java.classLoader)
                val animationUrl = s.readString()
                val isAllowed = s.readBoolean()
                return StickerItem(id, image, imageWithBackground, animationUrl, isAllowed)
            }

            override fun newArray(size: Int): Array<StickerItem?> {
                return arrayOfNulls(size)
            }
        }
    }
}
