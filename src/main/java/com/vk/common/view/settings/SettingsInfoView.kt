/*
 * The title is laid out above the subtitle in code; setup fills both, hides the subtitle when it
 * has no text, and makes the whole row the click target, so calling it again rebinds the row.
 */
package com.vk.common.view.settings

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.vk.core.util.Screen

/** A settings row that leads elsewhere: an optional icon, a title and an optional subtitle. */
class SettingsInfoView(context: Context) : LinearLayout(context) {
    private val title = TextView(context)
    private val subtitle = TextView(context)

    init {
        orientation = VERTICAL
        minimumHeight = Screen.dp(48)
        val padding = Screen.dp(16)
        setPadding(padding, Screen.dp(12), padding, Screen.dp(12))
        title.textSize = 16f
        addView(title)
        addView(subtitle)
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
    }

    fun setup(title: CharSequence, subtitle: CharSequence?, icon: Drawable?, listener: View.OnClickListener?) {
        this.title.text = title
        // The icon is drawn to the left of the title's text, and a null icon clears one set
        // earlier.
        this.title.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null)
        this.subtitle.text = subtitle
        this.subtitle.visibility = if (subtitle.isNullOrEmpty()) View.GONE else View.VISIBLE
        // A null listener removes the row's click handler.
        setOnClickListener(listener)
    }
}
