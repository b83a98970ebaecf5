package com.vk.im.ui.components.dialogs_list.formatters

import android.graphics.Typeface
import android.text.SpannableString
import android.text.Spanned
import android.text.style.StyleSpan
import android.util.SparseArray
import com.vk.im.engine.models.messages.Msg
import com.vk.im.engine.models.messages.MsgFromUser

/**
 * Message texts as a list shows them
 */
object DialogFormatters {

    /**
     * Each message's text with the words of a search query in bold, keyed by the given id
     */
    @JvmStatic
    fun format(msgs: List<Msg>, idOf: (Msg) -> Int, tokens: List<String>): SparseArray<CharSequence> {
        val result = SparseArray<CharSequence>(msgs.size)
        for (msg in msgs) {
            val text = (msg as? MsgFromUser)?.text ?: continue
            val span = SpannableString(text)
            for (token in tokens) {
                var at = text.indexOf(token, 0, true)
                while (at >= 0) {
                    span.setSpan(StyleSpan(Typeface.BOLD), at, at + token.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    at = text.indexOf(token, at + token.length, true)
                }
            }
            result.put(idOf(msg), span)
        }
        return result
    }
}
