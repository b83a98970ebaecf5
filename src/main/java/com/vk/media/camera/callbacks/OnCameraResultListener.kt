package com.vk.media.camera.callbacks

import android.graphics.Bitmap
import java.io.File

/**
 * Hears what the camera made: a picture (null when the camera gave none) or a recorded video.
 */
interface OnCameraResultListener {

    fun onPictureTaken(bitmap: Bitmap?)

    fun onVideoRecorded(file: File)
}
