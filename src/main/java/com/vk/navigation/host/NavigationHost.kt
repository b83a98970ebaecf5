package com.vk.navigation.host

/**
 * A screen that takes part in the app's navigation: its back presses and leaving go to it first.
 */
interface NavigationHost {
    fun onBackPressed(): Boolean
}
