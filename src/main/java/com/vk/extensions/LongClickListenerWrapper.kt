/*
 * Long-click listener that runs its lambda only when isClickLocked() returns false; when the click
 * is rejected it returns true, reporting the long click as consumed.
 */
package com.vk.extensions

import android.view.View

internal class LongClickListenerWrapper(
        val listener: View.() -> Boolean
) : View.OnLongClickListener {
    override fun onLongClick(v: View): Boolean {
        return if (!isClickLocked()) {
            listener.invoke(v)
        } else {
            true
        }
    }
}
