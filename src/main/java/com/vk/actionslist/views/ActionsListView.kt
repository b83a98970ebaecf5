/*
 * A RecyclerView that shows actions in one column. init builds one ActionsStyle from the app's
 * resources, hands it to the ActionAdapter it owns, and adds an ActionsItemDecoration that draws
 * the dividers. Callers then feed it through setActions and setActionClickListener, which both
 * pass straight to that adapter, so the style stays fixed from construction on.
 */
package com.vk.actionslist.views

import android.content.Context
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import com.renrero.next.R
import com.vk.actionslist.Action
import com.vk.actionslist.ActionAdapter
import com.vk.actionslist.ActionListener
import com.vk.actionslist.ActionsItemDecoration
import com.vk.actionslist.ActionsStyle
import com.vk.actionslist.DividerStyle

/**
 * A vertical list of actions, grouped by Action.group with a divider between groups.
 */
open class ActionsListView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr) {

    /**
     * Kept as its concrete type so the setters can reach setItems and setListener without casting
     * the view's adapter property.
     */
    private val actionAdapter: ActionAdapter

    init {
        val res = context.resources
        // paddingStart, paddingEnd and labelMarginStart all read the same dimension, so changing
        // that resource moves all three at once.
        val style = ActionsStyle(
            background = ContextCompat.getDrawable(context, R.drawable.vklib_actionslistview_entry_bg),
            paddingStart = res.getDimensionPixelSize(R.dimen.vklib_actionslistview_padding),
            paddingEnd = res.getDimensionPixelSize(R.dimen.vklib_actionslistview_padding),
            iconColor = ContextCompat.getColor(context, R.color.vklib_actionslistview_icon),
            labelTextSize = res.getDimensionPixelSize(R.dimen.vklib_actionslistview_label_size),
            labelTextColor = ContextCompat.getColor(context, R.color.vklib_actionslistview_label),
            labelMarginStart = res.getDimensionPixelSize(R.dimen.vklib_actionslistview_padding)
        )
        layoutManager = LinearLayoutManager(context)
        actionAdapter = ActionAdapter(context, style)
        adapter = actionAdapter
        // Math.max(1, ...) keeps the divider at least one pixel thick even when the thickness
        // dimension resolves to 0 px, so the decoration always has a visible line to draw.
        addItemDecoration(ActionsItemDecoration(DividerStyle(
            ContextCompat.getColor(context, R.color.vklib_actionslistview_divider),
            res.getDimensionPixelSize(R.dimen.vklib_actionslistview_divider_spacing),
            Math.max(1, res.getDimensionPixelSize(R.dimen.vklib_actionslistview_divider_thickness)))))
    }

    fun setActions(actions: List<Action>) {
        actionAdapter.setItems(actions)
    }

    fun setActionClickListener(listener: ActionListener?) {
        // Accepts null and passes it to the adapter unchanged.
        actionAdapter.setListener(listener)
    }
}
