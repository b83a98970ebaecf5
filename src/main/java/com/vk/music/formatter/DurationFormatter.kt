package com.vk.music.formatter

import java.util.Locale

/**
 * A track's length in seconds as a clock label: 125 gives "2:05", 3725 gives "1:02:05".
 */
object DurationFormatter {

    @JvmStatic
    fun format(seconds: Int): String = if (seconds >= 3600) {
        String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60)
    } else {
        String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60)
    }
}
