package com.vk.newsfeed.posting.attachments.gallery

import android.content.Context
import android.support.v7.widget.AppCompatTextView
import android.util.AttributeSet
import com.renrero.next.R

/**
 * The gallery's button that attaches the photos picked: it says how many there are.
 */
class CancelableAttachCounterView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
        AppCompatTextView(context, attrs) {

    fun setCount(count: Int) {
        text = context.getString(R.string.attach_gallery_attach, count)
    }
}
