package com.vk.video.dialog

import com.renrero.next.media.MediaSource2

/**
 * The video feed dialog's autoplay: its callback plays the feed's videos muted, never with the
 * inline player's sound.
 */
class VideoFeedDialog private constructor() {
    interface AutoPlayAdapter : MediaSource2.MediaSourceCallback
}
