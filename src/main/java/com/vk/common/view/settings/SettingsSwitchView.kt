/*
 * A weighted title and a switch sit side by side in code, and the switch owns the checked state
 * that isChecked reads and writes; a click on the row toggles the switch, which calls the listener
 * just as a direct tap would.
 */
package com.vk.common.view.settings

import android.content.Context
import android.support.v7.widget.SwitchCompat
import android.view.Gravity
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.TextView
import com.vk.core.util.Screen

/** A settings row: a title with a switch; a tap anywhere on the row flips the switch. */
class SettingsSwitchView(context: Context) : LinearLayout(context) {
    private val title = TextView(context)
    private val switch = SwitchCompat(context)

    var isChecked: Boolean
        get() = switch.isChecked
        set(value) {
            // When this changes the state, the switch also calls its checked-change listener, the
            // same as after a tap.
            switch.isChecked = value
        }

    init {
        gravity = Gravity.CENTER_VERTICAL
        minimumHeight = Screen.dp(48)
        val padding = Screen.dp(16)
        setPadding(padding, 0, padding, 0)
        title.textSize = 16f
        addView(title, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(switch)
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        setOnClickListener { switch.toggle() }
    }

    fun setTitleResId(resId: Int) = title.setText(resId)

    fun setOnCheckedChangesListener(listener: CompoundButton.OnCheckedChangeListener?) = switch.setOnCheckedChangeListener(listener)

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        // A parent's enabled state does not pass to its children, so the switch and title are
        // disabled here too; this greys them and stops direct taps on the switch.
        switch.isEnabled = enabled
        title.isEnabled = enabled
    }
}
