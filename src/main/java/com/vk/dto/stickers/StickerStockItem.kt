package com.vk.dto.stickers

import com.vk.core.serialize.Serializer
import com.vk.core.util.AppContextHolder
import com.renrero.next.R
import com.renrero.next.api.models.PaymentType
import org.json.JSONObject

/**
 * A sticker pack of the store, as the server describes it, with its place in the user's list.
 * Two items are the same pack when their ids are equal.
 */
class StickerStockItem(
    val id: Int,
    val title: String?,
    val author: String?,
    val description: String?,
    val isPurchased: Boolean,
    val isActive: Boolean,
    val isPromoted: Boolean,
    val isNew: Boolean,
    val price: Int,
    val priceStr: String?,
    val merchantProductId: String?,
    val paymentType: PaymentType?,
    val photoUrl: String?,
    val backgroundUrl: String?,
    val stickers: List<StickerItem>,
    val position: Int,
    val isAvailable: Boolean = true
) : Serializer.StreamParcelableAdapter() {

    val isFree: Boolean
        get() = price == 0

    /** Where the pack was opened from, sent with its purchase (not kept when parcelled). */
    var referrer: String? = null

    /** The pack's author, under its title. */
    val subtitle: String?
        get() = author

    /** The pack's description. */
    val info: String?
        get() = description

    /** Each sticker's file to preview: its animation (.json) where it has one, else its picture. */
    val files: Array<String>
        get() = stickers.map { it.animationUrl?.takeIf { url -> url.isNotEmpty() } ?: it.getImageUrl(com.vk.stickers.StickerConfig.IMAGE_SIZE).orEmpty() }.toTypedArray()

    /** Why the pack can't be bought, where a purchase failed; null otherwise. */
    var errorMessage: String? = null

    fun hasError() = errorMessage != null

    /** Whether the pack's stickers came with it (a banner's pack comes without them). */
    fun isLoaded() = stickers.isNotEmpty()

    /** A pack not one's own yet that the store still offers. */
    fun canBePurchased() = !isPurchased && isAvailable

    /** A pack that is one's own and switched on can be used as it is. */
    fun canBeUsed() = isPurchased && isActive

    val toastText: String
        get() = AppContextHolder.context.getString(R.string.sticker_pack_in_use)

    /** The animation url of the pack's sticker with that id, null when it has none. */
    fun animationUrl(stickerId: Int): String? = stickers.firstOrNull { it.id == stickerId }?.animationUrl

    /** The image url, for that width, of the pack's sticker with that id; null when the pack has no such sticker. */
    fun getStickerUrl(stickerId: Int, width: Int): String? = stickers.firstOrNull { it.id == stickerId }?.getImageUrl(width)

    /** The id of the pack's first animated sticker, 0 when none is animated. */
    /** The pack's picture; the server gives one size (photo_140). */
    fun getIconUrl(size: Int): String? = photoUrl

    fun animationVariant(): Int = stickers.firstOrNull { it.hasAnimation }?.id ?: 0

    fun withPosition(position: Int, active: Boolean) = StickerStockItem(id, title, author, description, isPurchased,
            active, isPromoted, isNew, price, priceStr, merchantProductId, paymentType, photoUrl, backgroundUrl, stickers, position, isAvailable)

    override fun serializeTo(s: Serializer) {
        s.writeInt(id)
        s.writeString(title)
        s.writeString(author)
        s.writeString(description)
        s.writeBoolean(isPurchased)
        s.writeBoolean(isActive)
        s.writeBoolean(isPromoted)
        s.writeBoolean(isNew)
        s.writeInt(price)
        s.writeString(priceStr)
        s.writeString(merchantProductId)
        s.writeString(paymentType?.name?.lowercase())
        s.writeString(photoUrl)
        s.writeString(backgroundUrl)
        s.writeList(stickers)
        s.writeInt(position)
        s.writeBoolean(isAvailable)
    }

    override fun equals(other: Any?) = other is StickerStockItem && other.id == id

    override fun hashCode() = id

    override fun toString() = "StickerStockItem(id=$id)"

    companion object {
        @JvmStatic
        fun parse(o: JSONObject, position: Int): StickerStockItem {
            val stickers = ArrayList<StickerItem>()
            val items = o.optJSONObject("stickers")?.optJSONArray("items")
            if (items != null) {
                for (i in 0 until items.length()) stickers.add(StickerItem.fromJson(items.getJSONObject(i)))
            }
            return StickerStockItem(o.getInt("id"), o.optString("title"), o.optString("author"), o.optString("description"),
                    o.optInt("purchased") == 1, o.optInt("active") == 1, o.optInt("promoted") == 1, o.optInt("new") == 1,
                    o.optInt("price"), o.optString("price_str"), o.optString("merchant_product_id"), PaymentType.fromKey(o.optString("payment_type")),
                    o.optString("photo_140"), o.optString("background"), stickers, position,
                    o.optInt("can_purchase", 1) == 1)
        }

        @JvmField
        val CREATOR = object : Serializer.Creator<StickerStockItem> {
            override fun createFromSerializer(s: Serializer) = StickerStockItem(s.readInt(), s.readString(), s.readString(),
                    s.readString(), s.readBoolean(), s.readBoolean(), s.readBoolean(), s.readBoolean(), s.readInt(),
                    s.readString(), s.readString(), PaymentType.fromKey(s.readString()), s.readString(), s.readString(),
                    s.readArrayList<StickerItem>(StickerItem::class.java.classLoader), s.readInt(), s.readBoolean())

            override fun newArray(size: Int) = arrayOfNulls<StickerStockItem>(size)
        }
    }
}
