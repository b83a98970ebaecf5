@file:JvmName("NavigatorExtensions")

package com.vk.extensions

import com.vk.navigation.NavigationBuilder

/**
 * The screen opens in the given dialog window on tablets (as withListenerOnTablet), and on any
 * screen in dialog mode (NavigationBuilder.setDialogMode).
 */
fun withTabletDialog(builder: NavigationBuilder, target: NavigationBuilder.ActivityTarget): NavigationBuilder {
    builder.dialogTarget = target
    return builder.withListenerOnTablet(target)
}
