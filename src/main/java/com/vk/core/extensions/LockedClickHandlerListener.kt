/*
 * Click listener that runs the lambda only when the shared viewExtClickLock's tryThrottle returns
 * false.
 */
package com.vk.core.extensions

import android.view.View

class LockedClickHandlerListener(private val listener: (View) -> Unit) : View.OnClickListener {

    override fun onClick(v: View) {
        if (!viewExtClickLock.tryThrottle()) {
            listener(v)
        }
    }
}
