package com.vk.common.utils

import android.content.Context
import android.graphics.drawable.Drawable
import android.support.v4.content.ContextCompat
import com.vk.dto.common.VerifyInfo
import com.renrero.next.R

/**
 * The badge shown beside the name of a verified page, in the colour that suits the ground it is drawn on.
 */
class VerifyInfoHelper {

    enum class ColorTheme(val color: Int) {
        normal(0xFF5181B8.toInt()),
        light(0xFF8FADCC.toInt()),
        ultraLight(0xFFC5D3E2.toInt()),
        white(0xFFFFFFFF.toInt())
    }

    companion object {
        @JvmStatic
        @JvmOverloads
        fun getVerifyIcon(verifyInfo: VerifyInfo, context: Context, theme: ColorTheme = ColorTheme.normal): Drawable {
            val badge = ContextCompat.getDrawable(context, R.drawable.ic_verified_16)!!.mutate()
            badge.setTint(theme.color)
            return badge
        }

        /** The badge in the given theme when highlighted, in the normal one otherwise. */
        @JvmStatic
        fun getVerifyIcon(isTrusted: Boolean, isHighlighted: Boolean, context: Context, theme: ColorTheme): Drawable =
                getVerifyIcon(VerifyInfo(true), context, if (isHighlighted) theme else ColorTheme.normal)
    }
}
