/*
 * Kotlin helpers for Android views: lookups by id with optional click listeners, one-shot layout,
 * pre-draw and attach callbacks, visibility and padding shortcuts, and geometry queries. The
 * "Safe" click setters, setLongClickAction and the listener wrapper classes all route clicks
 * through isClickLocked, so one shared throttle decides whether any wrapped click or long click
 * runs. Each one-shot callback removes its own listener when it fires. getScreenRect writes into a
 * single shared buffer rather than a fresh array.
 */
@file:JvmName("ViewExtKt")

package com.vk.extensions

import android.app.Activity
import android.content.res.ColorStateList
import android.graphics.Rect
import android.support.annotation.LayoutRes
import android.support.v4.widget.ImageViewCompat
import android.support.v7.widget.AppCompatImageView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import com.vk.core.util.Throttler
import com.vk.core.util.getValue
import com.vk.core.util.lazyHolder

/**
 * One Throttler serves every wrapped listener in the process, so a click on one view can suppress
 * a click on another.
 */
private val viewExtClickLock by lazy { Throttler(400) }

/**
 * Buffer that getScreenRect fills in place instead of allocating an array per call.
 */
private val location by lazyHolder { intArrayOf(0, 0) }

/**
 * True when the content view reaches the decor view's bottom edge; a missing content or decor view
 * is also treated as full screen.
 */
val Activity.isFullScreen: Boolean
    get() {
        val mainContent = findViewById<View>(android.R.id.content)
        val decorView = window.decorView
        return mainContent == null || decorView == null ||
                decorView.bottom == mainContent.bottom
    }

/**
 * Every wrapper treats true as "drop this click".
 */
fun isClickLocked(): Boolean = viewExtClickLock.tryThrottle()

fun isLongClickLocked(): Boolean = viewExtClickLock.isPending()

fun wrapClickListener(listener: View.OnClickListener): View.OnClickListener {
    return object : View.OnClickListener {
        override fun onClick(v: View) {
            if (!isClickLocked()) {
                listener.onClick(v)
            }
        }
    }
}

/** Only finds the view: no click listener is set. */
fun <T: View> View.findViewAndSetClick(resId: Int): T? = findViewById(resId)

/**
 * T is erased, so the as? cast checks only against View; the result is null only when no view has
 * the id. The listener, even a null one, is set before returning.
 */
fun <T: View> View.findViewAndSetClick(resId: Int, listener: View.OnClickListener?): T? {
    val view = findViewById<View>(resId)
    view?.setOnClickListener(listener)
    return view as? T
}

/**
 * A listener is attached only when both the view and the action exist, and it is not throttled,
 * unlike setClickActionSafe.
 */
fun <T: View> View.findViewAndSetClickAction(resId: Int, actionListener: (View.() -> Unit)? = null): T? {
    val view = findViewById<View>(resId)
    if (view != null && actionListener != null) {
        view.setOnClickListener(ClickActionListener(actionListener))
    }
    return view as? T
}

/** The view with this id, as the type the caller names. */
@Suppress("UNCHECKED_CAST")
fun <T : View> View.findView(resId: Int): T = findViewById<View>(resId) as T

/**
 * The view under resId, which runs onClick when tapped
 */
fun <T : View> View.findView(resId: Int, onClick: (View) -> Unit): T = findView<T>(resId).apply { setOnClickListener(onClick) }

fun <T : View> View.find(resId: Int): T = findViewById<View>(resId) as T

/** The view with this id, looked up without setting a click listener on it (unlike findViewAndSetClick). */
@Suppress("UNCHECKED_CAST")
fun <T : View> View.findViewNoClick(resId: Int): T = findViewById<View>(resId) as T

/**
 * Java-callable form of the findViewNoClick extension, under a separate JVM name.
 */
@JvmName("findViewNoClickIn")
fun <T : View> findViewNoClick(view: View, resId: Int): T = view.findViewNoClick(resId)

/**
 * With the default of false, the parent supplies layout params for the inflated root, but the root
 * is not added to the parent.
 */
fun ViewGroup.inflateLayout(@LayoutRes layoutId: Int, shouldAttachToParent: Boolean = false): View {
    return LayoutInflater.from(context).inflate(layoutId, this, shouldAttachToParent)
}

/**
 * Returns the listener so the caller can remove it before the first draw. It removes itself before
 * the callback, so the callback runs at most once, and it returns true so the frame still draws.
 */
fun View.onPreDrawOnce(callback: () -> Unit): Any {
    return object : ViewTreeObserver.OnPreDrawListener {
        override fun onPreDraw(): Boolean {
            viewTreeObserver.removeOnPreDrawListener(this)
            callback()
            return true
        }
    }.also {
        viewTreeObserver.addOnPreDrawListener(it)
    }
}

fun AppCompatImageView.setTintColor(color: Int) {
    ImageViewCompat.setImageTintList(this, ColorStateList.valueOf(color))
}

/**
 * Each side defaults to the current padding, so setPaddingWithMask(top = 8) changes only the top
 * and keeps left, right and bottom.
 */
fun View.setPaddingWithMask(
    left: Int = paddingLeft,
    top: Int = paddingTop,
    right: Int = paddingRight,
    bottom: Int = paddingBottom
) {
    setPadding(left, top, right, bottom)
}

/**
 * Throttled counterpart of setOnClickListener: clicks pass through isClickLocked first.
 */
fun View.setClickListenerSafe(listener: View.OnClickListener) {
    setOnClickListener(wrapClickListener(listener))
}

/**
 * Throttled counterpart of findViewAndSetClickAction's unthrottled ClickActionListener.
 */
fun View.setClickActionSafe(action: View.() -> Unit) {
    setOnClickListener(ClickListenerWrapper(action))
}

fun View.setSizeChangeListener(listener: (view: View, width: Int, height: Int) -> Unit) {
    addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
        private var lastWidth: Int = 0

        private var lastHeight: Int = 0

        override fun onLayoutChange(
            v: View,
            left: Int,
            top: Int,
            right: Int,
            bottom: Int,
            oldLeft: Int,
            oldTop: Int,
            oldRight: Int,
            oldBottom: Int
        ) {
            // Reports when measured width or height differs from the last reported pair.
            // The first pair starts at 0 x 0.
            if (v.measuredWidth != lastWidth || v.measuredHeight != lastHeight) {
                lastWidth = v.measuredWidth
                lastHeight = v.measuredHeight
                listener.invoke(this@setSizeChangeListener, lastWidth, lastHeight)
            }
        }
    })
}

/**
 * Hiding uses GONE rather than INVISIBLE, so the view gives up its layout space.
 */
fun View.setVisible(isVisible: Boolean) {
    this.visibility = if (isVisible) View.VISIBLE else View.GONE
}

/**
 * Runs at once if either measured dimension is non-zero. Otherwise it waits for the next layout
 * change and removes the listener before running the action, so the action runs once.
 */
fun View.whenLaidOut(action: View.() -> Unit) {
    if (this.measuredHeight > 0 || this.measuredWidth > 0) {
        action()
    } else {
        var listener: View.OnLayoutChangeListener? = null
        listener = object : View.OnLayoutChangeListener {
            override fun onLayoutChange(
                v: View,
                left: Int,
                top: Int,
                right: Int,
                bottom: Int,
                oldLeft: Int,
                oldTop: Int,
                oldRight: Int,
                oldBottom: Int
            ) {
                this@whenLaidOut.removeOnLayoutChangeListener(listener)
                action.invoke(this@whenLaidOut)
            }
        }
        addOnLayoutChangeListener(listener)
    }
}

/**
 * Same one-shot pre-draw pattern as onPreDrawOnce, but the listener is not returned, so it cannot
 * be cancelled.
 */
fun View.whenPreDraw(action: View.() -> Unit) {
    var l = object : ViewTreeObserver.OnPreDrawListener {

        override fun onPreDraw(): Boolean {
            viewTreeObserver.removeOnPreDrawListener(this)

            action()

            return true
        }
    }

    viewTreeObserver.addOnPreDrawListener(l)
}

/**
 * Precondition: the view must not be attached yet. The detach branch only removes the listener,
 * because the first event after this check is an attach.
 */
fun View.onAttachedOnce(listener: () -> Unit) {
    if (this.isAttachedToWindow) throw IllegalStateException("View is already attached to window")

    this.addOnAttachStateChangeListener(object: View.OnAttachStateChangeListener {
        override fun onViewAttachedToWindow(v: View) {
            listener.invoke()
            v.removeOnAttachStateChangeListener(this)
        }

        override fun onViewDetachedFromWindow(v: View) {
            v.removeOnAttachStateChangeListener(this)
        }

    })
}

fun View.setLongClickAction(listener: View.() -> Boolean) {
    setOnLongClickListener(LongClickListenerWrapper(listener))
}

/**
 * The caller's rect is overwritten with the local visible area. For example, a 200 px tall view
 * with a visible rect from 50 to 200 gives 150 / 200 = 0.75.
 */
fun View.getVisibleFraction(visibilityRect: Rect): Float {
    this.getLocalVisibleRect(visibilityRect)
    val top = visibilityRect.top
    val bottom = visibilityRect.bottom

    // Both edges above the viewport: nothing is visible.
    return if (top < 0 && bottom < 0 && top < bottom) {
        0.0f
    } else {
        if (visibilityRect.top >= this.bottom) return 0f
        // Share of the view height that is visible, rounded to hundredths and capped at 1.
        Math.min(
            1.0f,
            Math.round(
                Math.abs(top - bottom).toFloat() / this.height.toFloat() * 100.0f
            ) / 100.0f
        )
    }
}

fun View.isVisible(): Boolean {
    return this.visibility == View.VISIBLE
}

/** isVisible() and setVisible as one property. */
var View.isVisible: Boolean
    @JvmName("isVisibleProperty") get() = isVisible()
    @JvmName("setVisibleProperty") set(value) = setVisible(value)

/**
 * Uses measured size rather than current bounds, so before measurement the rect has zero width and
 * height at the on-screen position.
 */
fun View.getScreenRect(): Rect {
    this@getScreenRect.getLocationOnScreen(location)
    val (left, top) = location
    return Rect(left, top, left + this@getScreenRect.measuredWidth, top + this@getScreenRect.measuredHeight)
}
