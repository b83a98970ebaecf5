/*
 * Draws divider bars between RecyclerView rows wherever the group changes from one row to the
 * next. getItemOffsets reserves spacing pixels below such a row. onDraw paints a bar of thickness
 * pixels, centred in that gap and spanning the padded width. Both look up rows through
 * ActionAdapter, so the decoration works only on a list whose adapter is that class.
 */
package com.vk.actionslist

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.support.annotation.UiThread
import android.support.v7.widget.RecyclerView
import android.view.View

@UiThread
class ActionsItemDecoration(private val style: DividerStyle) : RecyclerView.ItemDecoration() {

    private val dividerPaint: Paint
    private val dividerRect: Rect = Rect()

    init {
        dividerPaint = Paint().apply {
            color = this@ActionsItemDecoration.style.color
            isAntiAlias = false
            isDither = false
        }
    }

    // A divider separates an item from a following item of another group
    private fun hasDividerBelow(parent: RecyclerView, child: View): Boolean {
        val position = parent.getChildAdapterPosition(child)
        if (position == RecyclerView.NO_POSITION) {
            // Rows without an adapter position, such as ones being removed, get no divider.
            return false
        }
        val adapter = parent.adapter as ActionAdapter
        if (position == adapter.itemCount - 1) {
            // The last row never has a divider below it, which also keeps position + 1 in range.
            return false
        }

        val action = adapter.getItem(position)
        val nextAction = adapter.getItem(position + 1)

        return action.group != nextAction.group
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        if (hasDividerBelow(parent, view)) {
            outRect.bottom = style.spacing
        }
    }

    override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDraw(canvas, parent, state)
        if (parent.childCount == 0) {
            return
        }

        val dividerLeft = parent.paddingLeft
        val dividerRight = parent.measuredWidth - parent.paddingRight
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            if (hasDividerBelow(parent, child)) {
                // Centres the bar in the gap. For example, with spacing 9 and thickness 2, the top
                // is 9/2 - 2/2 = 4 - 1 = 3 px below the child.
                val dividerTop = child.bottom + (style.spacing / 2 - style.thickness / 2)
                dividerRect.set(dividerLeft, dividerTop, dividerRight, dividerTop + style.thickness)
                canvas.drawRect(dividerRect, dividerPaint)
            }
        }
    }
}
