package com.vk.voip

import android.content.Context
import android.view.Surface
import android.view.WindowManager
import com.vk.core.util.AppContextHolder

/** How far the device is turned from its natural orientation, in degrees (0, 90, 180, 270). */
object DeviceOrientation {
    fun getRotation(): Int {
        val wm = AppContextHolder.context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        return when (wm.defaultDisplay.rotation) {
            Surface.ROTATION_90 -> 90
            Surface.ROTATION_180 -> 180
            Surface.ROTATION_270 -> 270
            else -> 0
        }
    }
}
