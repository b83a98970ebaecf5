package com.vk.voip

import android.widget.Toast
import com.vk.core.util.AppContextHolder
import com.renrero.next.R
import com.renrero.next.UserProfile

/**
 * Stand-in for the calls screen's model: the calls engine is not built here (its native library
 * never loads), so a call can't start; the user is told so.
 */
object VoipViewModel {
    fun startCall(user: UserProfile, source: String, video: Boolean) {
        Toast.makeText(AppContextHolder.context, R.string.voip_unavailable, Toast.LENGTH_SHORT).show()
    }
}
