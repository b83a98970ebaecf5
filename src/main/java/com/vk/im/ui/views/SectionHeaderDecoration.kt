/*
 * Splits a RecyclerView list into sections wherever adjacent adapter view types differ. It
 * reserves space above an item that starts a section whose type has a caption, and space below the
 * last item of each section. getItemOffsets and onDraw use the same two boundary tests, so the
 * space reserved at layout matches what onDraw paints: caption text in the top gap, and a
 * background band with a shadow drawable in the bottom gap. Both tests read parent.adapter with
 * !!, so an adapter must be set.
 */
package com.vk.im.ui.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.support.v7.widget.RecyclerView
import android.text.TextPaint
import com.vk.core.util.Screen
import com.vk.im.ui.R

class SectionHeaderDecoration(ctx: Context,
                              private val headers: Map<Int, String>) : RecyclerView.ItemDecoration() {

    private var sectionSpacing: Int = Screen.dp(SECTION_SPACING)
    private var padding: Rect = Rect(Screen.dp(16), Screen.dp(8), Screen.dp(16), Screen.dp(8))
    private val textPaint: TextPaint
    private val backgroundPaint: Paint
    private var divider: Drawable = ctx.resources.getDrawable(R.drawable.vkim_section_shadow)
    private var dividerHeight: Int = Screen.dp(3)
    private var showTrailingDivider: Boolean = true

    init {
        textPaint = TextPaint(Paint.ANTI_ALIAS_FLAG)
        textPaint.color = ctx.resources.getColor(R.color.caption_gray)
        textPaint.textSize = Screen.dp(14).toFloat()
        textPaint.typeface = Typeface.create(ctx.getString(R.string.fontRobotoMedium), Typeface.NORMAL)

        backgroundPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        backgroundPaint.color = ctx.resources.getColor(R.color.background_blue)
    }

    /**
     * Fills the whole band with the background colour, then draws the divider drawable over only
     * its first dividerHeight pixels, so the shadow sits at the top edge of the band.
     */
    private fun drawDivider(top: Int, width: Int, height: Int, canvas: Canvas) {
        // background
        canvas.drawRect(0f, top.toFloat(), width.toFloat(), (top + height).toFloat(), backgroundPaint)
        // divider
        divider.setBounds(0, top, width, top + dividerHeight)
        divider.draw(canvas)
    }

    private fun isSectionHeader(position: Int, parent: RecyclerView): Boolean {
        val adapter = parent.adapter
        // Position 0 has no predecessor, so it never gets a header; a type change from 1 to 2 at
        // position 5 makes position 5 a header only if headers contains 2.
        val prevItemViewType = if (position - 1 >= 0) adapter!!.getItemViewType(position - 1) else TYPE_UNKNOWN
        val itemViewType = adapter!!.getItemViewType(position)
        return prevItemViewType != TYPE_UNKNOWN && prevItemViewType != itemViewType && headers.containsKey(itemViewType)
    }

    override fun getItemOffsets(outRect: Rect, itemPosition: Int, parent: RecyclerView) {
        // Offsets are cleared on every call, so an item that stops being a boundary after adapter
        // changes loses its extra space.
        outRect.setEmpty()

        if (isSectionHeader(itemPosition, parent)) {
            // The text size stands in for the line height, so 14dp text with 8dp top and bottom
            // padding gives a 30dp header.
            val headerHeight = textPaint.textSize.toInt() + padding.top + padding.bottom
            outRect.top = headerHeight
        }

        if (isLastInSection(itemPosition, parent)) {
            outRect.bottom = sectionSpacing
        }
    }

    override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        if (parent.childCount == 0) {
            return
        }

        val decorCount = parent.childCount
        for (i in 0..decorCount - 1) {
            val view = parent.getChildViewHolder(parent.getChildAt(i))
            val position = view.layoutPosition
            // divider
            if (isLastInSection(position, parent)) {
                drawDivider(view.itemView.bottom, parent.width, sectionSpacing, canvas)
            }

            // header
            if (isSectionHeader(position, parent)) {
                val header = view
                val headerText = headers[header.itemViewType] ?: continue
                // The text baseline sits padding.bottom above the item's top, inside the offset
                // reserved in getItemOffsets.
                val top = view.itemView.top - padding.bottom
                canvas.drawText(headerText, 0, headerText.length, padding.left.toFloat(), top.toFloat(), textPaint)
            }
        }

        // trailing divider
        if (showTrailingDivider) {
            val lastChild = parent.getChildAt(parent.childCount - 1)
            // Covers whatever space is left between the last visible child and the bottom of the
            // list, and is drawn only when that space is positive.
            val height = parent.height - lastChild.bottom
            if (height > 0) {
                drawDivider(lastChild.bottom, parent.width, height, canvas)
            }
        }
    }

    companion object {
        private val SECTION_SPACING = 8
        private val TYPE_UNKNOWN = -1

        private fun isLastInSection(position: Int, parent: RecyclerView): Boolean {
            val adapterItemsCount = parent.adapter!!.itemCount
            val itemViewType = parent.adapter!!.getItemViewType(position)

            // The final adapter item compares against TYPE_UNKNOWN, so it never counts as last in
            // a section and gets no bottom spacing.
            val nextViewType = if (position + 1 < adapterItemsCount) parent.adapter!!.getItemViewType(position + 1) else TYPE_UNKNOWN

            return nextViewType != TYPE_UNKNOWN && itemViewType != nextViewType
        }
    }
}
