package com.vk.dto.newsfeed

import android.util.SparseArray
import com.vk.dto.common.Attachment

/**
 * What happened under a post that the feed shows with it: friends' likes (type 0, their photos
 * and a line of text), a comment (1) or the latest comments (2), with the owners who wrote them.
 */
class Activity(
        val type: Int,
        val text: String? = null,
        val photoUrls: List<String>? = null,
        val comments: ArrayList<Comment>? = null,
        val owners: SparseArray<Owner>? = null
) {

    data class Comment(
            var commentId: Int = 0,
            var fromId: Int = 0,
            var time: Long = 0,
            var text: String? = null,
            var attachments: List<Attachment>? = null
    )
}
