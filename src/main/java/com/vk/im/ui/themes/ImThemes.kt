package com.vk.im.ui.themes

import com.renrero.next.R

/**
 * The theme of the IM screens
 */
class ImThemes {
    companion object {

        /** The style of the current IM theme. */
        val theme: Int
            get() = R.style.VkIm_Theme_VkApp_Default

        @JvmStatic
        fun current(): Int = theme
    }
}
