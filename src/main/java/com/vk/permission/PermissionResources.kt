package com.vk.permission

import com.renrero.next.R

/**
 * The app's resources that the permission screens are drawn with.
 */
object PermissionResources {

    object color {
        val white = R.color.white
        val subhead_gray = R.color.subhead_gray
    }

    object drawable {
        val vkui_bg_button_primary = R.drawable.vkui_bg_button_primary
    }
}
