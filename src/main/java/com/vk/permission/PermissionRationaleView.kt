/*
 * Builds a vertical, centred column of a title, a message and a grant button in code. The caller
 * sets the message text, the colours and the button's action afterwards, and the message stays
 * empty until setMessageTextResId is called.
 */
package com.vk.permission

import android.content.Context
import android.support.v4.content.ContextCompat
import android.view.Gravity
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.renrero.next.R

/**
 * Shown in place of a screen whose permissions were denied: why they are needed, and a button to grant them.
 */
class PermissionRationaleView(context: Context) : LinearLayout(context) {

    private val titleView = TextView(context).apply { setText(R.string.permissions_title) }
    private val messageView = TextView(context).apply { gravity = Gravity.CENTER }
    private val button = Button(context).apply { setText(R.string.permissions_grant_access) }

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER
        addView(titleView)
        addView(messageView)
        addView(button)
    }

    fun setMessageTextResId(resId: Int) {
        messageView.setText(resId)
    }

    /**
     * The three text colours are colour resource ids resolved through ContextCompat, while
     * buttonBackground is a drawable resource id that is set as it is.
     */
    fun setColors(titleColor: Int, messageColor: Int, buttonTextColor: Int, buttonBackground: Int) {
        titleView.setTextColor(ContextCompat.getColor(context, titleColor))
        messageView.setTextColor(ContextCompat.getColor(context, messageColor))
        button.setTextColor(ContextCompat.getColor(context, buttonTextColor))
        button.setBackgroundResource(buttonBackground)
    }

    fun setGrantAccessAction(action: () -> Unit) {
        button.setOnClickListener { action() }
    }
}
