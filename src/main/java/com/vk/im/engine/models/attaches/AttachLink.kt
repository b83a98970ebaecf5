/*
 * Models a link attachment: URL, text fields, preview images, an action button, a link target and
 * an optional AMP payload. An instance is filled through its setters or the String constructor,
 * written by serializeTo and rebuilt by CREATOR through the private Serializer constructor. That
 * constructor must read fields in exactly the order serializeTo writes them. The copy constructor,
 * equals and hashCode cover the same fields, so a new field needs adding in all five places.
 */
package com.vk.im.engine.models.attaches

import com.vk.core.serialize.Serializer
import com.vk.im.engine.models.ButtonActionType
import com.vk.im.engine.models.Image
import com.vk.im.engine.models.LinkTarget

class AttachLink : Attach, AttachWithAmp {
    override var localId = 0
    override var syncState: AttachSyncState = AttachSyncState.DONE
    /**
     * Fixed at 0 and never serialized, so a link attachment carries no owner.
     */
    override val ownerId = 0

    /**
     * Null whenever amp is null; otherwise the url held by the AMP object.
     */
    override val ampUrl: String?
        get() = amp?.url

    override var url = ""

    var title = ""

    /**
     * Falls back to url only when title is empty: title "" with url "x" gives "x", while a title
     * of " " is kept as is.
     */
    override val summary: String get() = title.ifEmpty { url }

    var description = ""

    var caption = ""

    var images: List<Image> = ArrayList()

    var buttonText = ""

    var buttonActionType: ButtonActionType = ButtonActionType.OPEN_URL

    var buttonUrl = ""

    var buttonActionGroupId = 0

    var target: LinkTarget = LinkTarget.DEFAULT

    var amp: AMP? = null

    constructor() {}
    /**
     * Reads fields in the order serializeTo writes them. Each !! throws if the stream holds null
     * where a string or image list is expected; amp alone may come back null.
     */
    private constructor(s: Serializer) {
        localId = s.readInt()
        syncState = AttachSyncState.fromInt(s.readInt())
        url = s.readString()!!
        title = s.readString()!!
        description = s.readString()!!
        caption = s.readString()!!
        images = s.readArrayList(Image.CREATOR)!!
        buttonText = s.readString()!!
        buttonActionType = ButtonActionType.fromInt(s.readInt())
        buttonUrl = s.readString()!!
        buttonActionGroupId = s.readInt()
        target = LinkTarget.fromInt(s.readInt())
        amp = s.readStreamParcelable(AMP::class.java.classLoader)
    }

    /**
     * Shallow copy: the new instance refers to the same images list and the same amp object as l.
     */
    constructor(l: AttachLink) {
        localId = l.localId
        syncState = l.syncState
        url = l.url
        title = l.title
        description = l.description
        caption = l.caption
        images = l.images
        buttonText = l.buttonText
        buttonActionType = l.buttonActionType
        buttonUrl = l.buttonUrl
        buttonActionGroupId = l.buttonActionGroupId
        target = l.target
        amp = l.amp
    }

    /**
     * Leaves every other field at its default, so title is empty and summary returns this url.
     */
    constructor(url: String) {
        this.url = url
    }

    /**
     * Enum-like values are written as ints via typeAsInt, and the matching fromInt calls in the
     * private constructor turn them back.
     */
    override fun serializeTo(s: Serializer) {
        s.writeInt(localId)
        s.writeInt(syncState.typeAsInt)
        s.writeString(url)
        s.writeString(title)
        s.writeString(description)
        s.writeString(caption)
        s.writeList(images)
        s.writeString(buttonText)
        s.writeInt(buttonActionType.typeAsInt)
        s.writeString(buttonUrl)
        s.writeInt(buttonActionGroupId)
        s.writeInt(target.typeAsInt)
        // amp goes last and may be null; the reader restores it with AMP's class loader.
        s.writeStreamParcelable(amp)
    }

    val hasImages: Boolean
        get() = images.isNotEmpty()

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Compares every stored field, localId and syncState included, so two links with the same
     * content but different local ids are unequal.
     */
    override fun equals(o: Any?): Boolean {
        if (this === o) return true
        if (o == null || javaClass != o.javaClass) return false
        val that = o as AttachLink
        if (localId != that.localId) return false
        if (syncState != that.syncState) return false
        if (if (url != null) url != that.url else that.url != null) return false
        if (if (title != null) title != that.title else that.title != null) return false
        if (if (description != null) description != that.description else that.description != null) return false
        if (if (caption != null) caption != that.caption else that.caption != null) return false
        if (if (images != null) images != that.images else that.images != null) return false
        if (if (buttonText != null) buttonText != that.buttonText else that.buttonText != null) return false
        if (buttonActionType != that.buttonActionType) return false
        if (if (buttonUrl != null) buttonUrl != that.buttonUrl else that.buttonUrl != null) return false
        if (buttonActionGroupId != that.buttonActionGroupId) return false
        if (target != that.target) return false
        return if (amp != null) amp == that.amp else that.amp == null
    }

    /**
     * Combines the same fields as equals with multiplier 31, so equal objects get equal hashes;
     * Int overflow simply wraps.
     */
    override fun hashCode(): Int {
        var result = localId
        result = 31 * result + syncState.hashCode()
        result = 31 * result + if (url != null) url.hashCode() else 0
        result = 31 * result + if (title != null) title.hashCode() else 0
        result = 31 * result + if (description != null) description.hashCode() else 0
        result = 31 * result + if (caption != null) caption.hashCode() else 0
        result = 31 * result + if (images != null) images.hashCode() else 0
        result = 31 * result + if (buttonText != null) buttonText.hashCode() else 0
        result = 31 * result + buttonActionType.hashCode()
        result = 31 * result + if (buttonUrl != null) buttonUrl.hashCode() else 0
        result = 31 * result + buttonActionGroupId
        result = 31 * result + target.hashCode()
        result = 31 * result + if (amp != null) amp.hashCode() else 0
        return result
    }

    /**
     * Lists only ids, state and enum fields, leaving out URLs and text.
     */
    override fun toString(): String {
        return "AttachLink(" +
                "localId=" + localId +
                ", syncState=" + syncState +
                ", buttonActionType=" + buttonActionType +
                ", buttonActionGroupId=" + buttonActionGroupId +
                ", target=" + target +
                ")"
    }

    companion object {
        @JvmField
        val CREATOR: Serializer.Creator<AttachLink> = object : Serializer.Creator<AttachLink> {
            override fun createFromSerializer(s: Serializer): AttachLink {
                return AttachLink(s)
            }

            // Returns an array of the requested size filled with nulls.
            override fun newArray(size: Int): Array<AttachLink?> {
                return arrayOfNulls(size)
            }
        }
    }
}
