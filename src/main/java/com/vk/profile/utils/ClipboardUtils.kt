package com.vk.profile.utils

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.widget.Toast
import com.renrero.next.R

/**
 * Copies a profile's text (a detail, a link) to the clipboard and says so.
 */
object ClipboardUtils {
    @JvmStatic
    fun copy(context: Context, text: String) {
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.primaryClip = ClipData.newPlainText(null, text)
        Toast.makeText(context, R.string.text_copied, Toast.LENGTH_SHORT).show()
    }
}
