/*
 * Chainable NavigationBuilder extensions: one sets the background from a color resource read
 * through the app context, the other sets an activity target only on tablets. Both hand back the
 * builder typed as T.
 */
@file:JvmName("NavigationExtKt")

package com.vk.extensions

import android.support.annotation.ColorRes
import com.vk.core.util.AppContextHolder
import com.vk.core.util.Screen
import com.vk.navigation.NavigationBuilder

fun <T : NavigationBuilder> T.withColorRes(@ColorRes res: Int): T {
    return withBackgroundColor(AppContextHolder.context.resources.getColor(res)) as T
}

fun <T : NavigationBuilder> T.withListenerOnTablet(builder: NavigationBuilder.ActivityTarget): T {
    if (Screen.isTablet()) {
        withTarget(builder)
    }
    return this
}
