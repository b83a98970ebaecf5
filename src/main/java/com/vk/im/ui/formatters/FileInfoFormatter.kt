package com.vk.im.ui.formatters

import android.content.Context
import android.text.format.Formatter

/**
 * A file's size as the user reads it (12 kB, 1.2 MB)
 */
class FileInfoFormatter(private val context: Context) {
    fun format(size: Long, out: StringBuilder) {
        out.append(Formatter.formatShortFileSize(context, size))
    }
}
