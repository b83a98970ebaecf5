package com.vk.core.util

import android.graphics.drawable.Drawable
import android.text.style.ImageSpan

/**
 * An image span over a drawable that animates: the span keeps the drawable itself (not a copy), so its frames show
 * where the text is drawn again
 */
class AnimatedImageSpan(drawable: Drawable, alignment: Int) : ImageSpan(drawable, alignment)
