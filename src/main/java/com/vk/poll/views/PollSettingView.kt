/*
 * A checkable setting row: a checkbox and a label inflated from a layout, where a tap anywhere on
 * the row toggles the box. The attribute-set constructor also reads the label text from XML.
 * setEnabledState switches the checkbox, the label and the row together.
 */
package com.vk.poll.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import com.renrero.next.R

class PollSettingView : LinearLayout {
    private val checkBox: CheckBox
    private val optionText: TextView

    constructor(context: Context) : super(context) {
        orientation = HORIZONTAL
        setBackgroundResource(R.drawable.highlight)
        LayoutInflater.from(context).inflate(R.layout.poll_setting_item_view, this)

        // The !! throws NullPointerException during construction if the layout lacks either id.
        checkBox = findViewById<CheckBox>(R.id.poll_option_checkbox)!!
        optionText = findViewById<TextView>(R.id.poll_option_tv)!!

        // Setting isChecked here fires the listener from setOnCheckedChangeListener, the same as a
        // direct tap on the box.
        setOnClickListener { checkBox.isChecked = !checkBox.isChecked }
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        orientation = HORIZONTAL
        setBackgroundResource(R.drawable.highlight)
        LayoutInflater.from(context).inflate(R.layout.poll_setting_item_view, this)

        checkBox = findViewById<CheckBox>(R.id.poll_option_checkbox)!!
        optionText = findViewById<TextView>(R.id.poll_option_tv)!!

        setOnClickListener { checkBox.isChecked = !checkBox.isChecked }

        // Takes index 0 of the PollSettingView styleable as the label. recycle sits in finally so
        // the TypedArray is released even if reading throws.
        val ta = context.theme.obtainStyledAttributes(attrs, (R.styleable.PollSettingView), 0, 0)
        try {
            optionText.text = ta.getString(0)
        } finally {
            ta.recycle()
        }
    }

    val isChecked: Boolean
        get() = checkBox.isChecked

    fun setChecked(val_: Boolean) {
        checkBox.isChecked = val_
    }

    fun setEnabledState(isEnabled: Boolean) {
        checkBox.isEnabled = isEnabled
        this.isEnabled = isEnabled
        optionText.isEnabled = isEnabled

        // This resets the row's click handler whether enabling or disabling, so tapping the row
        // toggles the checkbox while the row is enabled.
        setOnClickListener { checkBox.isChecked = !checkBox.isChecked }
    }

    /**
     * The checkbox holds one listener, so each call replaces the last.
     */
    fun setOnCheckedChangeListener(listener: (Boolean) -> Unit) {
        checkBox.setOnCheckedChangeListener { _, isChecked ->
            listener.invoke(isChecked)
        }
    }

}
