package com.vk.dto.newsfeed.entries

import android.util.SparseArray
import com.vk.dto.common.Attachment
import com.vk.dto.newsfeed.Owner
import com.vk.dto.photo.Photo
import com.renrero.next.attachments.PhotoAttachment
import org.json.JSONObject

/**
 * A feed entry "photo_tag": the photos its source was tagged in, kept and shown as Photos are
 * (type 7).
 */
class PhotoTags(postId: Int, sourceId: Int, publisher: Owner?, date: Int, items: ArrayList<Attachment>?, count: Int) :
        Photos(7, postId, sourceId, publisher, date, items, count) {

    companion object {
        /** Reads the tagged photos from "photo_tags" ("count" and "items"). */
        @JvmStatic
        fun fromJson(json: JSONObject, owners: SparseArray<Owner>?): PhotoTags {
            val sourceId = json.optInt("source_id")
            val tags = json.optJSONObject("photo_tags")
            val list = tags?.optJSONArray("items")
            val items = ArrayList<Attachment>()
            if (list != null) {
                for (i in 0 until list.length()) {
                    list.optJSONObject(i)?.let { items.add(PhotoAttachment(Photo(it))) }
                }
            }
            return PhotoTags(json.optInt("post_id"), sourceId, owners?.get(sourceId), json.optInt("date"), items, tags?.optInt("count", items.size) ?: items.size)
        }
    }
}
