package com.vk.attachpicker

import com.vk.dto.common.Attachment

/**
 * Where a picker's attachments come from: all of them, in the order they are shown.
 */
interface AttachmentSource {
    val all: List<Attachment>
}
