package com.vk.im.ui.components.attaches_history.attaches.model.video

import android.support.annotation.StringRes
import com.vk.im.ui.R

/**
 * What the options menu of a video row offers
 */
enum class VideoAttachMenu(@StringRes val title: Int) {
    SHARE(R.string.vkim_history_attaches_video_share)
}
