/*
 * Copies text to the system clipboard as an unlabeled plain-text clip, replacing the previous
 * clip.
 */
package com.vk.im.ui.utils

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context

/**
 * Puts a message's text on the clipboard
 */
object ClipboardUtils {
    @JvmStatic
    fun copyText(context: Context, text: String) {
        (context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip = ClipData.newPlainText(null, text)
    }
}
