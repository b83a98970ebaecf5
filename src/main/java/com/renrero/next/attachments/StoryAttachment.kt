/*
 * Wraps a StoryEntry as an attachment, serializing only the entry and rebuilding it through
 * CREATOR.
 */
package com.renrero.next.attachments

import com.vk.core.serialize.Serializer
import com.vk.dto.stories.model.StoryEntry

class StoryAttachment(val entry: StoryEntry) : DefaultAttachment() {

    override fun serializeTo(s: Serializer) {
        s.writeStreamParcelable(entry)
    }

    fun getStoryLink(): String {
        // Null and empty access keys both give the two-part form ownerId_id after story. Any other
        // key adds a third part after another underscore.
        return if (entry.accessKey.isNullOrEmpty()) {
            "vk.com/story${entry.ownerId}_${entry.id}"
        } else {
            "vk.com/story${entry.ownerId}_${entry.id}_${entry.accessKey}"
        }
    }

    companion object {
        @JvmField
        val CREATOR: Serializer.Creator<StoryAttachment> = object : Serializer.Creator<StoryAttachment> {
            override fun createFromSerializer(s: Serializer): StoryAttachment {
                return StoryAttachment(s.readStreamParcelable(StoryEntry::class.java.classLoader)!!)
            }

            override fun newArray(size: Int): Array<StoryAttachment?> {
                return arrayOfNulls(size)
            }
        }
    }
}
