/*
 * Row view holder for one Action. The constructor applies the ActionsStyle once: background,
 * padding, icon tint, and the label's size, color and margin. bind only swaps the icon, the label
 * and the remembered action. A click anywhere on the row reports the last bound action to the
 * listener the adapter sets.
 */
package com.vk.actionslist

import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.support.annotation.UiThread
import com.renrero.next.R
import android.support.v7.widget.RecyclerView
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

@UiThread
class ActionViewHolder(private val rootView: View, private val style: ActionsStyle) : RecyclerView.ViewHolder(rootView) {
    private val iconView: ImageView
    private val labelView: TextView
    private var action: Action? = null
    var listener: ActionListener? = null

    init {
        iconView = rootView.findViewById<ImageView>(R.id.icon)!!
        labelView = rootView.findViewById<TextView>(R.id.label)!!

        // Each row gets its own mutated copy of the shared background, so a state change on one
        // row does not show on the others.
        rootView.background = style.background?.constantState?.newDrawable()?.mutate()
        rootView.setPaddingRelative(style.paddingStart, 0, style.paddingEnd, 0)
        rootView.setOnClickListener {
            // Nothing is reported before the first bind, or while the adapter has cleared the
            // listener.
            action?.let { listener?.onActionClick(it) }
        }

        style.iconColor?.let { iconView.setColorFilter(PorterDuffColorFilter(it, PorterDuff.Mode.SRC_IN)) }
        // The label size is set in raw pixels, so the user's font scale does not change it.
        labelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, style.labelTextSize.toFloat())
        labelView.setTextColor(style.labelTextColor)
        val labelMargins = labelView.getLayoutParams() as ViewGroup.MarginLayoutParams
        labelMargins.setMarginStart(style.labelMarginStart)
        labelView.setLayoutParams(labelMargins)
    }

    fun bind(action: Action) {
        this.action = action
        iconView.setImageDrawable(action.icon)
        labelView.text = action.label
    }

    companion object
}
