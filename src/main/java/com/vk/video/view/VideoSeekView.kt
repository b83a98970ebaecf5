package com.vk.video.view

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.SeekBar
import android.widget.TextView
import com.renrero.next.R

/**
 * The player's seek controls over the video: the seek bar along its bottom and the button that
 * switches the video between fitting and filling the view.
 */
class VideoSeekView(context: Context) : FrameLayout(context) {

    val seekBar = SeekBar(context)
    val resizeButton = TextView(context)

    init {
        resizeButton.setText(R.string.video_resize)
        resizeButton.setPadding(24, 24, 24, 24)
        addView(seekBar, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM))
        addView(resizeButton, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP or Gravity.END))
    }

    /** A video that can't be sought (a feed's item, a broadcast) shows no seek bar. */
    fun hideSeekButtons() {
        seekBar.visibility = View.GONE
    }

    fun setResizeButtonVisibility(visible: Boolean) {
        resizeButton.visibility = if (visible) View.VISIBLE else View.GONE
    }
}
