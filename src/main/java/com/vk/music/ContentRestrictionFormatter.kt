package com.vk.music

/**
 * Names a track's content restriction for logs: 0 is none, any other code is shown with its number
 */
object ContentRestrictionFormatter {
    @JvmStatic
    fun format(contentRestriction: Int): String = if (contentRestriction == 0) "none" else "restricted($contentRestriction)"
}
