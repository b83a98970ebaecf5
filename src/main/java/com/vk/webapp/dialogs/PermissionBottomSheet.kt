package com.vk.webapp.dialogs

import android.os.Bundle
import com.vk.common.view.tips.TipsDialog
import com.vk.imageloader.view.VKImageView

/**
 * Asks the user whether a web app may have something of theirs (the e-mail, phone number, location), under its icon.
 */
class PermissionBottomSheet : TipsDialog() {

    override fun bindImage(image: VKImageView) {
        image.setImageResource(arguments!!.getInt("arg_icon"))
    }

    companion object {
        @JvmStatic
        fun newInstance(icon: Int, title: String, subtitle: String): PermissionBottomSheet {
            val sheet = PermissionBottomSheet()
            sheet.arguments = Bundle().apply {
                putInt("arg_icon", icon)
                putString("arg_title", title)
                putString("arg_subtitle", subtitle)
            }
            return sheet
        }
    }
}
