/*
 * Draws one drawable on top of a FrameLayout's children, like a foreground. The drawable and two
 * bounds flags are read from the OverlayView styleable at construction. On every draw,
 * dispatchDraw sizes the drawable and paints it after the children. The view is registered as the
 * drawable's callback and accepted in verifyDrawable, so the drawable's own invalidations redraw
 * it. Drawable state and touch hotspots are forwarded to it.
 */
package com.vk.common.view

import android.annotation.TargetApi
import android.content.Context
import android.content.res.TypedArray
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.os.Build
import android.util.AttributeSet
import android.widget.FrameLayout
import com.vk.core.util.ContextUtils
import com.renrero.next.ResourceIds

/**
 * Наложение изображение поверх фрейм-лайаута. По аналогии с android:foreground
 */
class OverlayFrameLayout : FrameLayout {

    private var overlay: Drawable? = null
    private var fillBounds: Boolean = false
    private var insideBackgroundPadding: Boolean = false
    private var overlayLeft: Int = 0
    private var overlayTop: Int = 0
    private var overlayRight: Int = 0
    private var overlayBottom: Int = 0

    constructor(context: Context) : super(context) {
        initAttributes(null, 0)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initAttributes(attrs, 0)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        initAttributes(attrs, defStyle)
    }

    /**
     * Both flags stay false when their attribute is absent. If both are set, fillBounds wins in
     * dispatchDraw. The TypedArray is recycled in finally even if reading throws.
     */
    private fun initAttributes(attrs: AttributeSet?, style: Int) {
        var a: TypedArray? = null
        try {
            a = context.obtainStyledAttributes(attrs, ResourceIds.Styleable.OverlayView, style, 0)
            // indices in the OverlayView styleable: 1 - overlay drawable, 2 - inside background padding, 3 - fill bounds
            if (a != null) {
                val drawableId = a.getResourceId(1, 0)
                val drawable = ContextUtils.getDrawableCompat(context, drawableId)
                setOverlay(drawable)
            }

            this.fillBounds = a?.getBoolean(3, fillBounds) ?: fillBounds
            this.insideBackgroundPadding = a?.getBoolean(2, insideBackgroundPadding) ?: insideBackgroundPadding
        } finally {
            a?.recycle()
        }

        // ViewGroups start with the will-not-draw flag set; clearing it marks this view as one
        // that draws.
        setWillNotDraw(false)
    }

    /**
     * Unhooks the old drawable's callback before replacing it, so a discarded drawable can no
     * longer invalidate this view.
     */
    private fun setOverlay(drawable: Drawable?) {
        overlay?.callback = null
        overlay = drawable
        overlay?.callback = this
        invalidate()
    }

    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)

        if (overlay != null && canvas != null) {
            if (this.fillBounds) {
                overlay!!.setBounds(paddingLeft, paddingTop, canvas.width - paddingRight, canvas.height - paddingBottom)
            } else if (this.insideBackgroundPadding) {
                val padding = Rect()
                // getPadding returning false means the background defines no padding. With no
                // background the new Rect stays all 0, so the overlay fills the canvas.
                if (background != null && !background.getPadding(padding)) {
                    padding.set(0, 0, 0, 0)
                }
                overlay!!.setBounds(padding.left, padding.top, canvas.width - padding.right, canvas.height - padding.bottom)
            } else {
                // The four overlay insets are private and keep their 0 initializers, so this
                // branch stretches the overlay over the whole canvas.
                overlay!!.setBounds(overlayLeft, overlayTop, canvas.width - overlayRight, canvas.height - overlayBottom)
            }

            overlay!!.draw(canvas)
        }
    }

    @TargetApi(value = Build.VERSION_CODES.LOLLIPOP)
    override fun drawableHotspotChanged(hotspotX: Float, hotspotY: Float) {
        super.drawableHotspotChanged(hotspotX, hotspotY)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && getOverlay() != null) {
            overlay?.setHotspot(hotspotX, hotspotY)
        }
    }

    override fun drawableStateChanged() {
        super.drawableStateChanged()

        if (overlay != null && overlay!!.isStateful) {
            overlay?.state = drawableState
            postInvalidate()
        }
    }

    /**
     * Lets invalidations coming from the overlay redraw this view, which is needed for its state
     * changes to become visible.
     */
    override fun verifyDrawable(drawable: Drawable): Boolean {
        return super.verifyDrawable(drawable) || drawable == overlay
    }
}
