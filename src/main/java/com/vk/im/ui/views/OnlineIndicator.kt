package com.vk.im.ui.views

import android.view.View
import android.widget.ImageView
import com.vk.im.engine.models.Online
import com.vk.im.engine.models.users.User
import com.vk.im.ui.R

/** Shows a user's online mark: hidden when offline, a phone mark when online from a phone. */
object OnlineIndicator {
    fun bind(view: ImageView, user: User) {
        when (user.online) {
            Online.NONE -> view.visibility = View.GONE
            Online.WEB -> show(view, R.drawable.ic_online_overlay_for_48)
            Online.MOBILE, Online.VK_MOBILE -> show(view, R.drawable.ic_online_overlay_mobile_for_48)
        }
    }

    private fun show(view: ImageView, icon: Int) {
        view.setImageResource(icon)
        view.visibility = View.VISIBLE
    }
}
