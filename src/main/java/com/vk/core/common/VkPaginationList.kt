/*
 * Holds one page of results together with the total count and a flag for further pages. It is
 * written to and rebuilt from a Serializer stream.
 */
package com.vk.core.common

import com.vk.core.serialize.Serializer

class VkPaginationList<T : Serializer.StreamParcelable>(
        val items: ArrayList<T>,
        val totalCount: Int,
        val hasMore: Boolean
) : Serializer.StreamParcelableAdapter()
{
    /**
     * The field order here must match the read order in createFromSerializer.
     */
    override fun serializeTo(s: Serializer)
    {
        s.writeStreamParcelableList(items)
        s.writeInt(totalCount)
        s.writeBoolean(hasMore)
    }

    constructor() : this(ArrayList(), 0, false)

    companion object
    {
        @JvmField
        val CREATOR = object : Serializer.Creator<Serializer.StreamParcelable>
        {
            override fun createFromSerializer(s: Serializer): Serializer.StreamParcelable
            {
                // A null list is replaced by an empty one. The rebuilt list is typed to
                // StreamParcelable, not to the caller's element type.
                return VkPaginationList<Serializer.StreamParcelable>(
                        s.readArrayList<Serializer.StreamParcelable>(Serializer.StreamParcelable::class.java.classLoader) ?: ArrayList(),
                        s.readInt(),
                        s.readBoolean()
                )
            }

            override fun newArray(i: Int): Array<Serializer.StreamParcelable?>
            {
                return arrayOfNulls(i)
            }
        }
    }
}
