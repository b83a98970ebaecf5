/*
 * Builds a Navigator that starts activities from the given fragment.
 */
package com.vk.navigation

import android.support.v4.app.Fragment

object NavigatorFactory {
    @JvmStatic
    fun create(fragment: Fragment) = Navigator(fragment)
}
