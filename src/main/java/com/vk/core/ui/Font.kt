package com.vk.core.ui

import android.graphics.Typeface
import android.text.TextPaint
import android.text.style.MetricAffectingSpan

/**
 * The app's type faces, from the system's sans-serif family (TTCommons, the headline face, uses its
 * medium weight).
 */
enum class Font(private val family: String, private val style: Int) {
    Light("sans-serif-light", Typeface.NORMAL),
    Regular("sans-serif", Typeface.NORMAL),
    Medium("sans-serif-medium", Typeface.NORMAL),
    Bold("sans-serif", Typeface.BOLD),
    TTCommons("sans-serif-medium", Typeface.NORMAL);

    val typeface: Typeface by lazy { Typeface.create(family, style) }

    fun typeface(): Typeface = typeface

    /**
     * Sets a span of text in the given face.
     */
    class FontSpan(private val font: Font) : MetricAffectingSpan() {
        override fun updateDrawState(paint: TextPaint) {
            paint.typeface = font.typeface
        }

        override fun updateMeasureState(paint: TextPaint) {
            paint.typeface = font.typeface
        }
    }

    companion object {
        @JvmStatic
        fun medium(): Typeface = Medium.typeface
    }
}
