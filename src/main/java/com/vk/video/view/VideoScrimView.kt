package com.vk.video.view

import android.content.Context
import android.view.View
import com.renrero.next.R

/**
 * The shade under the player's controls: over the whole video, or only at its bottom when the top
 * carries no controls.
 */
class VideoScrimView(context: Context) : View(context) {

    init {
        setDrawTop(true)
    }

    fun setDrawTop(drawTop: Boolean) {
        if (drawTop) setBackgroundColor(0x66000000) else setBackgroundResource(R.drawable.scrim_bottom)
    }
}
