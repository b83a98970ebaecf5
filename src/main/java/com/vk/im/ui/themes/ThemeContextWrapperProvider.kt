/*
 * Each call builds a new ContextThemeWrapper over the application context, styled with the theme
 * that ImThemes.current() returns at that moment.
 */
package com.vk.im.ui.themes

import android.support.v7.view.ContextThemeWrapper

import com.vk.core.util.AppContextHolder

/**
 * Ленивое получение [ContextThemeWrapper] для текущей темы
 */
internal object ThemeContextWrapperProvider : () -> ContextThemeWrapper {
    override operator fun invoke(): ContextThemeWrapper {
        return ContextThemeWrapper(AppContextHolder.context, ImThemes.current())
    }
}
