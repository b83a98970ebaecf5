package com.vk.im.ui.views.avatars

import android.content.Context
import android.util.AttributeSet
import com.facebook.drawee.generic.RoundingParams
import com.vk.im.engine.models.ImageList
import com.vk.im.engine.models.MembersInfo
import com.vk.im.engine.models.MembersSimpleInfo
import com.vk.im.engine.models.PeerType
import com.vk.im.engine.models.dialogs.Dialog
import com.vk.im.engine.models.users.User
import com.vk.im.engine.utils.PeerUtils
import com.vk.im.ui.drawables.OvalDrawable
import com.vk.imageloader.view.VKImageView

/**
 * A round avatar: the photo of the user or group a dialog is with, over a plain circle shown
 * while it loads and for chats, which carry no photo.
 */
class AvatarView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : VKImageView(context, attrs) {

    init {
        hierarchy.roundingParams = RoundingParams.asCircle()
        hierarchy.setPlaceholderImage(OvalDrawable().apply { setColor(PLACEHOLDER_COLOR) })
    }

    fun bind(dialog: Dialog, members: MembersSimpleInfo) {
        val id = PeerUtils.getId(dialog.id)
        val avatar = when (PeerUtils.getPeerType(dialog.id)) {
            PeerType.USER -> members.users.get(id)?.avatar
            PeerType.GROUP -> members.groups.get(id)?.avatar
            else -> null
        }
        load(avatar)
    }

    fun bind(dialog: Dialog, members: MembersInfo) = bind(dialog, members.toSimpleInfo())

    fun bind(user: User) {
        load(user.avatar)
    }

    /**
     * The address of the photo the view was last bound to; none for a chat or a peer without one
     */
    var url: String? = null
        private set

    private fun load(avatar: ImageList?) {
        val size = Math.max(width, layoutParams?.width ?: 0)
        url = avatar?.findClosest(size, size)?.url
        load(url)
    }

    companion object {
        private const val PLACEHOLDER_COLOR = 0xFF99A2AD.toInt()
    }
}
