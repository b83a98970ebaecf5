package com.vk.common.view

import android.app.Activity
import android.support.v7.widget.Toolbar
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Spinner
import com.renrero.next.R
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

    /** The titles to choose from, in their order; the chosen one shows white, as the toolbar's title. */
    fun setItems(items: List<String>) {
        spinner.adapter = ArrayAdapter(spinner.context, R.layout.appkit_spinner_view, android.R.id.text1, items).apply {
            setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        }
    }

    fun setSelection(position: Int) = spinner.setSelection(position)
}

/** The toolbar's spinner under the name the notifications screen gives it. */
typealias ToolbarSpinner = SpinnerHelper
