package com.vk.newsfeed.posting.viewpresenter.options

import android.app.DatePickerDialog
import com.vk.newsfeed.posting.PostingFragment
import java.util.Calendar
import java.util.Date

/**
 * Asks the user for the post's date in a date picker, from the date set or today, and sets the
 * picked day on the post.
 */
class PostOptionsCallbacksImpl(private val fragment: PostingFragment) : PostOptionsCallbacks {

    override fun onDateRequested(date: Date?) {
        val context = fragment.activity ?: return
        val calendar = Calendar.getInstance().apply { time = date ?: Date() }
        DatePickerDialog(context, { _, year, month, day ->
            calendar.set(year, month, day)
            fragment.getPostingPresenter()?.setDate(calendar.time)
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show()
    }
}
