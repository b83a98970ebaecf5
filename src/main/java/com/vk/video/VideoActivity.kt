package com.vk.video

import com.renrero.next.VKActivity

/**
 * The video player: its class only names it to the headset manager and to the intents that open it.
 */
open class VideoActivity : VKActivity()
