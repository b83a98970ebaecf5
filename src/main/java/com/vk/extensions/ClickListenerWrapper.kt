/*
 * Click listener that runs its View lambda only when isClickLocked() returns false, so clicks the
 * shared throttle rejects are dropped.
 */
package com.vk.extensions

import android.view.View

internal class ClickListenerWrapper(
        val listener: View.() -> Unit
) : View.OnClickListener {
    override fun onClick(v: View) {
        if (!isClickLocked()) {
            listener.invoke(v)
        }
    }
}
