package com.vk.dto.masks

import com.vk.core.serialize.Serializer

/**
 * A recent mask as it is kept: the mask and the count of its installed files.
 */
class CachedMask(val mask: Mask, val position: Int) : Serializer.StreamParcelable {

    override fun serializeTo(s: Serializer) {
        s.writeStreamParcelable(mask)
        s.writeInt(position)
    }

    companion object {
        @JvmField
        val CREATOR = object : Serializer.Creator<CachedMask> {
            override fun createFromSerializer(s: Serializer) =
                    CachedMask(s.readStreamParcelable<Mask>(Mask::class.java.classLoader)!!, s.readInt())

            override fun newArray(size: Int) = arrayOfNulls<CachedMask>(size)
        }
    }
}
