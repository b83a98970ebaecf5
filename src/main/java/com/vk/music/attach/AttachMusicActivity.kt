package com.vk.music.attach

import com.renrero.next.VKActivity

/**
 * The music picker's screen, which answers the tracks picked as "result_attached". The first commit does not hold
 * it, and the picker's fragments (com.vk.music.attach.picker) are not built yet: it opens empty.
 */
class AttachMusicActivity : VKActivity()
