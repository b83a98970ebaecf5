/*
 * Base holder for stats chart cards, with a title that can open an option menu and a spinner that
 * opens an interval menu. bind rebuilds the interval menu for the cursor's tag, using Interval
 * ordinals as item ids. It builds the option menu from the cursor titles only when there is more
 * than one option. Choosing an interval writes it into the bound item and notifies only on change.
 * Choosing an option stores its index in item.position and always notifies. Subclasses supply the
 * colors that colorAt cycles through.
 */
package com.vk.stats.chart

import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.support.annotation.ColorRes
import android.support.graphics.drawable.VectorDrawableCompat
import android.support.v4.content.ContextCompat
import android.support.v4.graphics.drawable.DrawableCompat
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.PopupMenu
import android.widget.TextView
import com.vk.dto.stats.ChartItem
import com.vk.dto.stats.ChartItem.Interval.all
import com.vk.dto.stats.ChartItem.Interval.day
import com.vk.dto.stats.ChartItem.Interval.month
import com.vk.dto.stats.ChartItem.Interval.week
import com.vk.dto.stats.ChartItem.Tag.feedback
import com.vk.dto.stats.ChartItem.Tag.reach
import com.vk.dto.stats.ChartItem.Tag.reach_sex_age
import com.vk.dto.stats.ChartItem.Tag.sex_age
import com.vk.dto.stats.ChartItem.Tag.subscribers
import com.vk.dto.stats.ChartItem.Tag.visitors
import com.vk.dto.stats.ChartItemCursor
import com.renrero.next.R
import com.renrero.next.ui.holder.BaseViewHolder

abstract class StatsChartHolder(layoutRes: Int, parent: ViewGroup) : BaseViewHolder<ChartItemCursor>(layoutRes, parent), View.OnClickListener {
    interface OnIntervalSelectedListener {
        fun onIntervalSelected(cursor: ChartItemCursor, position: Int)
    }

    interface OnOptionSelectedListener {
        fun onOptionSelected(position: Int)
    }

    private val titleView: TextView = itemView.findViewById(R.id.title)
    private val spinnerView: TextView = itemView.findViewById(R.id.spinner)

    /**
     * The interval menu is anchored at the card's right edge, and the option menu is anchored at
     * its left edge.
     */
    private val rangeMenu: PopupMenu = PopupMenu(parent.context, itemView.findViewById(R.id.right_anchor), Gravity.END)
    private var intervalListener: OnIntervalSelectedListener? = null

    private val optionMenu: PopupMenu = PopupMenu(parent.context, itemView.findViewById(R.id.left_anchor), Gravity.START)
    private var optionListener: OnOptionSelectedListener? = null
    private val arrowDrawable: Drawable

    init {
        // Menu item ids are the ordinals of ChartItem.Interval
        rangeMenu.setOnMenuItemClickListener { menuItem ->
            spinnerView.text = menuItem.title
            // values()[itemId] only resolves because bind adds every item with an ordinal as its
            // id.
            val interval = ChartItem.Interval.values()[menuItem.itemId]
            // The spinner label is always updated, but reselecting the current interval does not
            // call the listener.
            if (item.interval != interval) {
                item.interval = interval
                intervalListener?.onIntervalSelected(item, layoutPosition)
            }
            true
        }
        spinnerView.setOnClickListener(this)
        // The spinner gets a blue arrow once, here. The gray arrow is kept for bind to attach to
        // the title only when options exist.
        spinnerView.setCompoundDrawablesWithIntrinsicBounds(null, null, createArrowDrawable(R.color.header_blue), null)
        arrowDrawable = createArrowDrawable(R.color.caption_gray)

        optionMenu.setOnMenuItemClickListener { menuItem ->
            item.position = menuItem.itemId
            // The adapter position is passed, while the chosen option index travels in
            // item.position.
            optionListener?.onOptionSelected(layoutPosition)
            true
        }
    }

    private fun createArrowDrawable(@ColorRes colorRes: Int): Drawable {
        val drawable = VectorDrawableCompat.create(resources, R.drawable.ic_spinner_arrow_16, null)
        // mutate keeps this tint from spreading to other drawables loaded from the same resource.
        drawable?.mutate()
        val tint = DrawableCompat.wrap(drawable as Drawable)
        DrawableCompat.setTint(tint, ContextCompat.getColor(parent.context, colorRes))
        DrawableCompat.setTintMode(tint, PorterDuff.Mode.SRC_IN)
        return tint
    }

    protected fun colorAt(i: Int): Int {
        // Indices wrap around the palette, so with 5 colors, i = 7 uses colors[2].
        return colors[i % colors.size]
    }

    override fun bind(cursor: ChartItemCursor) {
        titleView.text = cursor.title
        // Both menus are cleared on every bind because the holder is reused for items with
        // different tags and options.
        rangeMenu.menu.clear()
        when (cursor.tag) {
            reach, visitors, subscribers, feedback -> {
                rangeMenu.menu.add(0, day.ordinal, 0, R.string.stats_range_by_days)
                rangeMenu.menu.add(0, week.ordinal, 0, R.string.stats_range_by_weeks)
                rangeMenu.menu.add(0, month.ordinal, 0, R.string.stats_range_by_months)
            }
            sex_age, reach_sex_age -> {
                rangeMenu.menu.add(0, week.ordinal, 0, R.string.stats_by_week)
                rangeMenu.menu.add(0, month.ordinal, 0, R.string.stats_by_month)
            }
            else -> {
                rangeMenu.menu.add(0, day.ordinal, 0, R.string.stats_period_today)
                rangeMenu.menu.add(0, week.ordinal, 0, R.string.stats_period_week)
                rangeMenu.menu.add(0, month.ordinal, 0, R.string.stats_period_month)
                rangeMenu.menu.add(0, all.ordinal, 0, R.string.stats_period_total)
            }
        }
        // If the cursor's interval is not among this tag's menu items, findItem returns null and
        // the spinner text is cleared.
        spinnerView.text = rangeMenu.menu.findItem(cursor.interval.ordinal)?.title

        // With one option or none, the title gets no arrow and no click listener, so tapping it
        // opens nothing.
        val canChangeOption = cursor.size > 1
        val drawable: Drawable? = if (canChangeOption) arrowDrawable else null
        val listener: View.OnClickListener? = if (canChangeOption) this else null
        titleView.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null)
        titleView.setOnClickListener(listener)

        optionMenu.menu.clear()
        if (canChangeOption) {
            val titles = cursor.titles
            // Item ids are indices into titles, and the option click listener stores them in
            // item.position.
            titles.indices.forEach { optionMenu.menu.add(0, it, 0, titles[it]) }
        }
    }

    abstract val colors: IntArray

    fun setIntervalListener(intervalListener: OnIntervalSelectedListener) {
        this.intervalListener = intervalListener
    }

    fun setOptionListener(optionListener: OnOptionSelectedListener) {
        this.optionListener = optionListener
    }

    fun getSpinnerView(): TextView {
        return spinnerView
    }

    /**
     * Clicks from the spinner open the interval menu, and clicks from the title open the option
     * menu.
     */
    override fun onClick(v: View) {
        if (v == spinnerView) {
            rangeMenu.show()
        } else if (v == titleView) optionMenu.show()
    }
}
