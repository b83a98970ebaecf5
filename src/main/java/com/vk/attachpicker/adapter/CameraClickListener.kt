package com.vk.attachpicker.adapter

/**
 * The picker's camera buttons: take a photo or record a video.
 */
interface CameraClickListener {
    fun onPhotoClick()

    fun onVideoClick()
}
