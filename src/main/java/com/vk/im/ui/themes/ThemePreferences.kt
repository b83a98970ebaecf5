/*
 * Each call fetches the private SharedPreferences file named vk_im_theme from the application
 * context, so callers obtain it only when needed.
 */
package com.vk.im.ui.themes

import android.content.Context
import android.content.SharedPreferences

import com.vk.core.util.AppContextHolder

/**
 * Хранилище для настроене
 */
internal object ThemePreferences : () -> SharedPreferences {
    override operator fun invoke(): SharedPreferences {
        return AppContextHolder.context.getSharedPreferences("vk_im_theme", Context.MODE_PRIVATE)
    }
}
