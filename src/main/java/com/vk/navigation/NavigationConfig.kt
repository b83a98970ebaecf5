package com.vk.navigation

import android.app.Activity
import com.vk.core.fragments.BaseFragment2

/**
 * The app's screens that navigation falls back on: the main (top-level) activity and its first
 * fragment, and the activity that wraps any other fragment.
 */
interface NavigationConfig {
    fun getMainActivityClass(): Class<out Activity>
    fun getWrapperActivityClass(): Class<out Activity>
    fun isAuthorized(): Boolean
    fun getNewsfeedFragmentClass(): Class<out BaseFragment2>
}
