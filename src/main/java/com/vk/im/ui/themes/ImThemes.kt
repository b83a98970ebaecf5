package com.vk.im.ui.themes

import com.renrero.next.R

/**
 * The theme of the IM screens
 */
object ImThemes {

    /** The style of the current IM theme. */
    @JvmStatic
    fun current(): Int = R.style.VkIm_Theme_VkApp_Default
}
