package com.vk.core.widget

import android.view.View

/**
 * Shows a screen's part (its content) or hides it while there is nothing for it to show.
 */
class PlaceholderController(private val content: View?) {

    /** Hides the content while it waits (or has nothing); shows it again otherwise. */
    fun setLoading(loading: Boolean) {
        content?.visibility = if (loading) View.GONE else View.VISIBLE
    }

    fun showContent() = setLoading(false)
}
