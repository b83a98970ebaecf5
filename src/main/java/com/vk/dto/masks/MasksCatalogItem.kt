/*
 * Holds a catalogue section and its masks. parse builds this from a JSON item, and the Serializer
 * methods carry it through a stream. copy gives a new section and a new list holding the same Mask
 * objects.
 */
package com.vk.dto.masks

import android.util.SparseArray
import com.renrero.next.UserProfile
import com.renrero.next.api.models.Group
import com.vk.core.serialize.Serializer
import org.json.JSONObject

/**
 * One section of masks.getCatalog with its masks, each with its maker looked up among the reply's
 * profiles and communities.
 */
class MasksCatalogItem(val section: MaskSection?, var masks: ArrayList<Mask>?) : Serializer.StreamParcelable {

    fun copy() = MasksCatalogItem(section?.copy(), masks?.let { ArrayList(it) })

    override fun serializeTo(s: Serializer) {
        s.writeStreamParcelable(section)
        // A 1 or 0 marker goes before the list, so reading back can tell a null list from an empty
        // one.
        s.writeInt(if (masks != null) 1 else 0)
        masks?.let { s.writeStreamParcelableList(it) }
    }

    companion object {
        @JvmField
        val CREATOR = object : Serializer.Creator<MasksCatalogItem> {
            override fun createFromSerializer(s: Serializer): MasksCatalogItem {
                val section = s.readStreamParcelable<MaskSection>(MaskSection::class.java.classLoader)
                return MasksCatalogItem(section, if (s.readInt() == 1) s.readStreamParcelableList(Mask.CREATOR) else null)
            }

            override fun newArray(size: Int) = arrayOfNulls<MasksCatalogItem>(size)
        }

        @JvmStatic
        fun parse(json: JSONObject, profiles: SparseArray<UserProfile>?, groups: SparseArray<Group>?): MasksCatalogItem {
            val section = json.optJSONObject("section")?.let { MaskSection.parse(it) }
            val items = json.optJSONArray("items") ?: return MasksCatalogItem(section, null)
            val masks = ArrayList<Mask>(items.length())
            for (i in 0 until items.length()) {
                // Items that are not objects are skipped, so the list can be shorter than the
                // array.
                val item = items.optJSONObject(i) ?: continue
                val ownerId = item.optInt("owner_id")
                // Both tables are asked, the group one with the negated id: for owner_id -5,
                // profile -5 and group 5 are looked up, and a missing entry passes null.
                masks.add(Mask.fromJson(item, profiles?.get(ownerId), groups?.get(-ownerId)))
            }
            return MasksCatalogItem(section, masks)
        }
    }
}
