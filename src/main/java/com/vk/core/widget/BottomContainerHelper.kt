package com.vk.core.widget

import android.view.View

/**
 * Shows a screen's bottom bar (a search's chosen filters) once its content is there, and hides it while the
 * content is (re)loading.
 */
class BottomContainerHelper(private val container: View?) {

    fun setLoading(loading: Boolean) {
        container?.visibility = if (loading) View.GONE else View.VISIBLE
    }

    /** The loading is over: the bar shows. */
    fun hide() = setLoading(false)
}
