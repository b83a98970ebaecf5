/*
 * Click handler that makes both the label and the photo strip invisible, while their layout space
 * stays reserved.
 */
package com.vk.music.promo

import android.view.View
import android.widget.TextView
import com.vk.core.view.PhotoStripView

internal object HideStripAction : (TextView, PhotoStripView) -> Unit {

    override fun invoke(text: TextView, strip: PhotoStripView) {
        text.visibility = View.INVISIBLE
        strip.visibility = View.INVISIBLE
    }
}
