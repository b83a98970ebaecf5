package com.vk.hints

import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.view.Gravity
import android.view.View
import android.widget.PopupWindow
import android.widget.TextView
import android.support.annotation.ColorInt
import android.support.annotation.DrawableRes
import android.support.v4.graphics.drawable.DrawableCompat
import com.vk.api.account.HideHelpHintRequest
import com.vk.core.util.AppContextHolder
import com.vk.core.util.Dismissable
import com.renrero.next.VkAlertDialog

/**
 * The one-time hints that show a feature the first time it is reached. A hint, once shown, is kept
 * as seen on the device and reported to the server (account.hideHelpHint), so it never shows again.
 * Its text is the string resource named after its id: "profile:send_money_action" is
 * hint_profile_send_money_action.
 */
class HintsManager {

    /** A button of a hint; a tap closes the hint, then runs onClick. */
    abstract class Button(val text: String) {
        abstract fun onClick()
    }

    /** A hint as a dialog: its icon, its text and its buttons, the first the primary one. */
    class Builder(private val id: String, primary: Button) {
        private val buttons = arrayListOf(primary)
        @DrawableRes
        private var icon = 0
        @ColorInt
        private var iconColor = 0

        fun setIcon(@DrawableRes icon: Int, @ColorInt color: Int) = apply {
            this.icon = icon
            this.iconColor = color
        }

        fun addButton(button: Button) = apply { buttons.add(button) }

        fun show(activity: Activity) {
            val builder = VkAlertDialog.Builder(activity).setMessage(getText(activity, id))
            if (icon != 0) {
                val drawable = DrawableCompat.wrap(activity.resources.getDrawable(icon).mutate())
                DrawableCompat.setTint(drawable, iconColor)
                builder.setIcon(drawable)
            }
            builder.setPositiveButton(buttons[0].text) { _, _ -> buttons[0].onClick() }
            if (buttons.size > 1) builder.setNeutralButton(buttons[1].text) { _, _ -> buttons[1].onClick() }
            builder.show()
            setShown(id)
        }
    }

    /** A hint as a bubble under an anchor (a rect on the screen); a tap closes it, then runs the listener. */
    class InfoBubbleBuilder(private val id: String, private val anchor: Rect) {
        private var listener: View.OnClickListener? = null

        fun setOnClickListener(listener: View.OnClickListener) = apply { this.listener = listener }

        fun show(activity: Activity): Dismissable {
            val text = TextView(activity)
            text.text = getText(activity, id)
            text.setPadding(24, 16, 24, 16)
            text.setBackgroundColor(0xff2a5885.toInt())
            text.setTextColor(0xffffffff.toInt())
            val popup = PopupWindow(text, -2, -2)
            text.setOnClickListener { v ->
                popup.dismiss()
                listener?.onClick(v)
            }
            popup.showAtLocation(activity.window.decorView, Gravity.TOP or Gravity.START, anchor.left, anchor.bottom)
            setShown(id)
            return object : Dismissable {
                override fun dismiss() = popup.dismiss()
            }
        }
    }

    companion object {
        @JvmField
        val companion = this

        private fun prefs() = AppContextHolder.context.getSharedPreferences("hints", Context.MODE_PRIVATE)

        @JvmStatic
        fun isShown(id: String) = prefs().getBoolean(id, false)

        @JvmStatic
        fun shouldShow(id: String) = !isShown(id)

        @JvmStatic
        fun setShown(id: String) {
            prefs().edit().putBoolean(id, true).apply()
            HideHelpHintRequest(id).subscribeQuietly()
        }

        private fun getText(context: Context, id: String): String {
            val res = context.resources.getIdentifier("hint_" + id.replace(':', '_'), "string", context.packageName)
            return if (res != 0) context.getString(res) else ""
        }
    }
}
