package com.vk.navigation

/**
 * An activity that navigates through a NavigationDelegate and hands activity results on to the
 * surfaces registered with it.
 */
interface NavigationHost {
    val navigationDelegate: NavigationDelegate<*>
    fun addActivityResultListener(surface: NavigationSurface)
    fun removeActivityResultListener(surface: NavigationSurface)
}
