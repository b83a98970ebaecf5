package com.vk.navigation

import android.content.Context

/**
 * Where a screen's navigation starts from: the context its screens are opened in.
 */
fun interface NavigationSource {
    fun getContext(): Context
}
