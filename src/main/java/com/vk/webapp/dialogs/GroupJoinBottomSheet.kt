package com.vk.webapp.dialogs

import com.vk.common.view.tips.TipsDialog
import com.vk.imageloader.view.VKImageView

/**
 * Asks the user whether to join the community a web app names, under its photo ("arg_photo").
 */
class GroupJoinBottomSheet : TipsDialog() {

    override fun bindImage(image: VKImageView) {
        image.load(arguments?.getString("arg_photo"))
    }
}
