package com.vk.core.util

import java.util.Locale

/**
 * The device's region: its locale's country code in lower case ("kz", "ru" ...), empty when the
 * locale names none.
 */
object RegionUtils {
    @JvmStatic
    fun getRegion(): String = Locale.getDefault().country.lowercase(Locale.ROOT)
}
