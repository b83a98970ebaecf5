/*
 * Builds a fixed row of two buttons in code, with no layout file; a caller wires each button
 * through its own setter, and until it does, a tap on that button does nothing.
 */
package com.vk.common.view

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import com.vk.core.util.Screen
import com.renrero.next.R

/**
 * A bottom sheet's footer: a cancel and a save button at the end of a 56dp row.
 */
class FooterButtonsView(context: Context) : LinearLayout(context) {

    private val negative = Button(context)
    private val positive = Button(context)

    init {
        orientation = HORIZONTAL
        gravity = Gravity.END or Gravity.CENTER_VERTICAL
        setBackgroundColor(android.graphics.Color.WHITE)
        // This replaces any params set earlier, but a parent that adds the view with params of its
        // own overrides the 56dp height.
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, Screen.dp(56))
        negative.setText(R.string.cancel)
        positive.setText(R.string.save)
        // The buttons are added in this order, so in a left-to-right layout cancel sits to the
        // left of save.
        addView(negative)
        addView(positive)
    }

    fun setNegativeClickListener(listener: View.OnClickListener) = negative.setOnClickListener(listener)

    fun setPositiveClickListener(listener: View.OnClickListener) = positive.setOnClickListener(listener)
}
