package com.vk.dto.newsfeed

import com.vk.dto.common.Attachment

/**
 * What an entry holds: its ids ("-5_42", and with its kind as a prefix, "wall-5_42"), text and
 * attachments.
 */
interface NewsfeedEntryInfo {
    val id: String?
    val prefixedId: String?
    val text: String?
    val attachments: List<Attachment>?
}
