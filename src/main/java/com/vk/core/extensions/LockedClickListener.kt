/*
 * Click listener that forwards to the wrapped listener only when the shared viewExtClickLock's
 * tryThrottle returns false.
 */
package com.vk.core.extensions

import android.view.View

class LockedClickListener(private val listener: View.OnClickListener) : View.OnClickListener {

    override fun onClick(v: View) {
        if (!viewExtClickLock.tryThrottle()) {
            listener.onClick(v)
        }
    }
}
