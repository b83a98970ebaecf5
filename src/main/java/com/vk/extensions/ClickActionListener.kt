/*
 * Adapts a lambda with a View receiver into a plain click listener that runs it on every click,
 * with no throttling.
 */
package com.vk.extensions

import android.view.View

internal class ClickActionListener(
        val listener: View.() -> Unit
) : View.OnClickListener {
    override fun onClick(v: View) {
        listener.invoke(v)
    }

}
