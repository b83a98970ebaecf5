package com.vk.core.util

import java.util.Locale

object LanguageUtils {

    /**
     * The device's language code ("en", "ru" ...), as the app's web pages take it in their "lang" parameter.
     */
    @JvmStatic
    fun getLanguage(): String = Locale.getDefault().language
}
