/*
 * Models a market product attachment with title, description, price text, images and button text,
 * tied to a product by ownerId and id. Those two numbers are serialized and also build url, and
 * the class implements AttachSyncable alongside Attach. The private Serializer constructor reads
 * fields in exactly the order serializeTo writes them. ownerId sits between description and
 * priceText, so both methods must change together.
 */
package com.vk.im.engine.models.attaches

import com.vk.core.serialize.Serializer
import com.vk.im.engine.models.Image
import com.vk.im.engine.models.ImageList

class AttachMarket : Attach, AttachSyncable {
    override var localId = 0
    override var syncState: AttachSyncState = AttachSyncState.DONE
    /**
     * Product id; together with ownerId it forms the tail of url.
     */
    var id = 0

    override var ownerId = 0

    var title = ""
    var description = ""
    var priceText = ""
    var images: List<Image> = ArrayList()
    var buttonText = ""

    constructor() {}
    private constructor(s: Serializer) {
        localId = s.readInt()
        syncState = AttachSyncState.fromInt(s.readInt())
        id = s.readInt()
        title = s.readString()!!
        description = s.readString()!!
        // ownerId sits here in the stream, after description; reading it earlier would misalign
        // every later field.
        ownerId = s.readInt()
        priceText = s.readString()!!
        images = s.readArrayList(Image.CREATOR)!!
        buttonText = s.readString()!!
    }

    /**
     * Copies images into a new ArrayList, so the copy's list is separate, though the Image objects
     * inside it are shared.
     */
    constructor(market: AttachMarket) {
        localId = market.localId
        syncState = market.syncState
        id = market.id
        title = market.title
        description = market.description
        ownerId = market.ownerId
        priceText = market.priceText
        images = ArrayList(market.images)
        buttonText = market.buttonText
    }

    override fun serializeTo(s: Serializer) {
        s.writeInt(localId)
        // Written with syncState.toInt() and decoded in the private constructor by
        // AttachSyncState.fromInt.
        s.writeInt(syncState.toInt())
        s.writeInt(id)
        s.writeString(title)
        s.writeString(description)
        s.writeInt(ownerId)
        s.writeString(priceText)
        s.writeList(images)
        s.writeString(buttonText)
    }

    val hasImages: Boolean
        get() = images.isNotEmpty()
    /**
     * Built on each access from ownerId and id. For example, ownerId -5 and id 12 end the string
     * with "product-5_12", where the minus sign falls right after "product".
     */
    override val url: String
        get() = "https://vk.com/market?w=product" + ownerId + "_" + id
    /**
     * Wraps the current images in a new ImageList on every call.
     */
    val imageList: ImageList
        get() = ImageList(images)

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Compares all nine stored fields, localId and syncState included.
     */
    override fun equals(o: Any?): Boolean {
        if (this === o) return true
        if (o == null || javaClass != o.javaClass) return false
        val that = o as AttachMarket
        if (localId != that.localId) return false
        if (syncState != that.syncState) return false
        if (id != that.id) return false
        if (if (title != null) title != that.title else that.title != null) return false
        if (if (description != null) description != that.description else that.description != null) return false
        if (ownerId != that.ownerId) return false
        if (if (priceText != null) priceText != that.priceText else that.priceText != null) return false
        if (if (images != null) images != that.images else that.images != null) return false
        return if (buttonText != null) buttonText == that.buttonText else that.buttonText == null
    }

    /**
     * Mixes the same nine fields as equals with multiplier 31; Int overflow simply wraps.
     */
    override fun hashCode(): Int {
        var result = localId
        result = 31 * result + syncState.hashCode()
        result = 31 * result + id
        result = 31 * result + if (title != null) title.hashCode() else 0
        result = 31 * result + if (description != null) description.hashCode() else 0
        result = 31 * result + ownerId
        result = 31 * result + if (priceText != null) priceText.hashCode() else 0
        result = 31 * result + if (images != null) images.hashCode() else 0
        result = 31 * result + if (buttonText != null) buttonText.hashCode() else 0
        return result
    }

    /**
     * Prints ids, state and price text, with priceText in single quotes.
     */
    override fun toString(): String {
        return "AttachMarket(" +
                "localId=" + localId +
                ", syncState=" + syncState +
                ", id=" + id +
                ", ownerId=" + ownerId +
                ", priceText='" + priceText + '\'' +
                ")"
    }

    companion object {
        @JvmField
        val CREATOR: Serializer.Creator<AttachMarket> = object : Serializer.Creator<AttachMarket> {
            override fun createFromSerializer(s: Serializer): AttachMarket {
                return AttachMarket(s)
            }

            override fun newArray(size: Int): Array<AttachMarket?> {
                return arrayOfNulls(size)
            }
        }
    }
}
