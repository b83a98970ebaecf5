/*
 * Carries a section list and a title through the project's Serializer, so both can be written to a
 * stream and rebuilt from it; CREATOR rebuilds an instance from a stream.
 */
package com.vk.music.sections

import com.vk.core.serialize.Serializer
import com.vk.music.dto.Section

class MusicSectionsModelDataContainer constructor(var sections: ArrayList<Section>? = null, var title: String? = null) : Serializer.StreamParcelableAdapter() {

    /**
     * Reads the list before the string, in the same order serializeTo writes them; changing the
     * order on only one side would misread the stream.
     */
    constructor(s: Serializer) : this(s.readArrayList(Section::class.java.classLoader), s.readString())

    override fun serializeTo(s: Serializer) {
        s.writeList(sections)
        s.writeString(title)
    }

    companion object {
        @JvmField
        val CREATOR: Serializer.Creator<MusicSectionsModelDataContainer> = object : Serializer.Creator<MusicSectionsModelDataContainer> {
            override fun createFromSerializer(s: Serializer): MusicSectionsModelDataContainer {
                return MusicSectionsModelDataContainer(s)
            }

            override fun newArray(i: Int): Array<MusicSectionsModelDataContainer?> {
                return arrayOfNulls(i)
            }
        }
    }
}
