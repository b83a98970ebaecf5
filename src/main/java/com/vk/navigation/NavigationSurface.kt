package com.vk.navigation

import android.content.Intent

/**
 * Gets the activity results of the host it registered with.
 */
interface NavigationSurface {
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
}
