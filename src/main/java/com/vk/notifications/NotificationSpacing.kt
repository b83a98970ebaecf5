package com.vk.notifications

import android.content.res.Resources
import com.renrero.next.R

/**
 * Stacks a notification cell's content from the top: each add* takes the height of one part,
 * returns where it starts and moves the position below it, with the gap that kind of part leaves
 * above itself; finish() adds the bottom margin, so position is then the content's height.
 */
class NotificationSpacing(resources: Resources) {
    private val contentVerMargin = resources.getDimensionPixelSize(R.dimen.not_content_ver_margin)
    private val buttonsPadding = resources.getDimensionPixelSize(R.dimen.not_buttons_padding)

    var position = 0
        private set

    fun reset() {
        position = contentVerMargin
    }

    fun addText(height: Int) = add(0, height)

    fun addAvatars(height: Int) = add(buttonsPadding, height)

    fun addFooter(height: Int) = add(0, height)

    fun addButton(height: Int) = add(buttonsPadding, height)

    fun finish() {
        position += contentVerMargin
    }

    private fun add(gap: Int, height: Int): Int {
        val top = position + gap
        position = top + height
        return top
    }
}
