/*
 * Draws a Fresco drawee image through a clip rectangle inset from each edge. The four insets are
 * public properties, and the two per-axis setters change opposite edges together, so the visible
 * area shrinks or grows around the center.
 */
package com.vk.photoviewer

import android.content.Context
import android.graphics.Canvas
import android.support.annotation.Keep
import android.util.AttributeSet
import com.facebook.drawee.view.SimpleDraweeView

class ClippingImageView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : SimpleDraweeView(context, attrs, defStyleAttr) {

    @Keep
    var clipLeft = 0
    @Keep
    var clipTop = 0
    @Keep
    var clipRight = 0
    @Keep
    var clipBottom = 0

    /**
     * The clip is applied inside a save/restore pair so it affects only this view's drawing and
     * not the canvas state its parent keeps using.
     */
    override fun onDraw(canvas: Canvas) {
        val count = canvas.save()
        // Each value is an inset from its own edge: on a 100 px wide view, clipLeft 10 and
        // clipRight 10 leave columns 10 to 90 visible.
        canvas.clipRect(clipLeft, clipTop, width - clipRight, height - clipBottom)
        super.onDraw(canvas)
        canvas.restoreToCount(count)
    }

    /**
     * Gives both horizontal edges the same inset so the visible area stays centered; the Y setter
     * below does the same vertically.
     */
    @Keep
    fun setClipX(clipX: Int) {
        clipRight = clipX
        clipLeft = clipRight
        invalidate()
    }

    @Keep
    fun setClipY(clipY: Int) {
        clipTop = clipY
        clipBottom = clipTop
        invalidate()
    }
}
