package com.vk.im.ui.components.common

/**
 * What can be done with a chat's photo
 */
enum class AvatarAction {
    CHANGE_BY_GALLERY,
    CHANGE_BY_CAMERA,
    REMOVE
}
