package com.vk.newsfeed.posting.model

import com.vk.dto.common.Attachment
import com.vk.sharing.target.Target
import com.renrero.next.attachments.GeoAttachment
import java.util.Date

/**
 * A post left unsent, as PostDraftBinder takes it from the posting screen and gives it back: its
 * options, place, attachments and the author it goes out as (the text is kept beside it).
 */
class PostDraft(
        val id: Long,
        val postType: Int,
        val date: Date,
        val signature: String?,
        val attachments: List<Attachment>?,
        val location: GeoAttachment?,
        val target: Target?,
        val scheduledDate: Date?,
        val isFriendsOnly: Boolean,
        val isPinned: Boolean,
        val isCommentsEnabled: Boolean,
        val isSigned: Boolean,
        val isFavorite: Boolean,
        val isScheduled: Boolean,
        val isAnonymous: Boolean)
