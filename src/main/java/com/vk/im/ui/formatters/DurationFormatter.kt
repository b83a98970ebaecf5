package com.vk.im.ui.formatters

/**
 * A duration in seconds as a clock reads it: 95 is "1:35", 3725 is "1:02:05"
 */
class DurationFormatter {
    fun format(seconds: Int): String {
        val s = Math.max(seconds, 0)
        val hours = s / 3600
        val minutes = s % 3600 / 60
        return if (hours > 0) String.format("%d:%02d:%02d", hours, minutes, s % 60)
        else String.format("%d:%02d", minutes, s % 60)
    }
}
