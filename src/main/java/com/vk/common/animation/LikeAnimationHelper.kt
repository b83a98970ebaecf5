package com.vk.common.animation

import android.view.View
import android.widget.ImageView

/**
 * Shows a like button's new state: the button is selected when liked, and with animate the icon
 * swells a little and settles back.
 */
object LikeAnimationHelper {

    fun animate(button: View, icon: ImageView, liked: Boolean, animate: Boolean) {
        button.isSelected = liked
        if (!animate) return
        icon.animate().cancel()
        icon.animate().scaleX(1.25f).scaleY(1.25f).setDuration(100).withEndAction {
            icon.animate().scaleX(1f).scaleY(1f).setDuration(100).start()
        }.start()
    }
}
