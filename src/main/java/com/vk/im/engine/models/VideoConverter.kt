package com.vk.im.engine.models

import android.net.Uri
import com.vk.im.engine.models.attaches.AttachStory

/**
 * Renders the video of a story before it is uploaded
 */
interface VideoConverter {
    fun convert(videoParams: AttachStory.VideoParams): Uri
}
