package com.vk.common.view

import android.app.Activity
import android.support.v7.widget.Toolbar
import android.view.ViewGroup
import android.widget.Spinner
import me.brasavel.appkit.views.NavigationSpinner

/**
 * Puts a drop-down spinner into a screen's toolbar in place of its title.
 */
class SpinnerHelper(activity: Activity?, toolbar: Toolbar?) {

    val spinner: Spinner = NavigationSpinner(activity ?: toolbar!!.context)

    init {
        toolbar?.let {
            it.title = null
            it.addView(spinner, Toolbar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        }
    }
}
