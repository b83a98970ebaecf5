package com.vk.music.utils

import android.content.Context
import android.support.annotation.ColorRes
import android.support.v4.content.ContextCompat
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan

object MusicTextUtils {

    /**
     * The title followed by its subtitle (a version such as "Remix") in the given colour; the title
     * alone where there is no subtitle.
     */
    fun buildCaption(context: Context, title: String?, subtitle: String?, @ColorRes subtitleColor: Int): CharSequence {
        val text = SpannableStringBuilder(title ?: "")
        if (!subtitle.isNullOrEmpty()) {
            val start = text.length + 1
            text.append(' ').append(subtitle)
            text.setSpan(ForegroundColorSpan(ContextCompat.getColor(context, subtitleColor)), start, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        return text
    }
}
