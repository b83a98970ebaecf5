package com.vk.cameraui.widgets

import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.view.ViewGroup
import android.widget.TextView
import com.vk.core.util.Screen

/**
 * The strip of camera mode names under the shutter. Every tab is TAB_WIDTH_DP wide and the
 * selected one stands in the middle; a scroll reports the two positions it is between and how far,
 * and settles on the nearest tab. Touches that start on the shutter (which the strip overlaps) are
 * handed to it.
 */
class TabsRecycler @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : RecyclerView(context, attrs) {

    interface Listener {
        fun onShutterPositionChanged(positionCurrent: Int, positionNext: Int, offset: Float)
        fun onModeChanged(position: Int)
    }

    private val tabWidth = Screen.dp(TAB_WIDTH_DP)
    private val tabs = ArrayList<String>()
    private var listener: Listener? = null
    private var buttonDelegate: ShutterButton? = null
    private var touchOnButton = false
    private var selected = 0
    private val buttonRect = Rect()

    init {
        layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        clipToPadding = false
        adapter = TabsAdapter()
        addOnScrollListener(object : OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                if (dx == 0 || tabs.isEmpty()) return
                val exact = computeHorizontalScrollOffset().toFloat() / tabWidth
                val current = Math.max(0, Math.min(tabs.size - 1, exact.toInt()))
                val next = Math.min(tabs.size - 1, current + 1)
                listener?.onShutterPositionChanged(current, next, exact - current)
            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                if (newState != SCROLL_STATE_IDLE || tabs.isEmpty()) return
                val offset = computeHorizontalScrollOffset()
                val position = Math.max(0, Math.min(tabs.size - 1, Math.round(offset.toFloat() / tabWidth)))
                if (offset != position * tabWidth) {
                    smoothScrollBy(position * tabWidth - offset, 0)
                } else {
                    selected = position
                    listener?.onModeChanged(position)
                }
            }
        })
    }

    fun setListener(listener: Listener?) {
        this.listener = listener
    }

    fun setButtonTouchDelegate(button: ShutterButton?) {
        buttonDelegate = button
    }

    fun setTabs(tabs: List<String>, position: Int) {
        this.tabs.clear()
        this.tabs.addAll(tabs)
        adapter?.notifyDataSetChanged()
        setPosition(position)
    }

    fun setPosition(position: Int) {
        selected = position
        scrollBy(position * tabWidth - computeHorizontalScrollOffset(), 0)
    }

    fun release() {
        listener = null
        buttonDelegate = null
        clearOnScrollListeners()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        val side = Math.max(0, (w - tabWidth) / 2)
        setPadding(side, 0, side, 0)
        post { setPosition(selected) }
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        val button = buttonDelegate
        if (ev.actionMasked == MotionEvent.ACTION_DOWN) {
            touchOnButton = false
            if (button != null && button.isShown) {
                button.getHitRect(buttonRect)
                touchOnButton = buttonRect.contains((ev.x + left).toInt(), (ev.y + top).toInt())
            }
        }
        if (touchOnButton && button != null) {
            val event = MotionEvent.obtain(ev)
            event.offsetLocation((left - button.left).toFloat(), (top - button.top).toFloat())
            val handled = button.dispatchTouchEvent(event)
            event.recycle()
            return handled
        }
        return super.dispatchTouchEvent(ev)
    }

    private inner class TabsAdapter : Adapter<ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = TextView(parent.context)
            view.layoutParams = LayoutParams(tabWidth, LayoutParams.MATCH_PARENT)
            view.gravity = Gravity.CENTER
            view.setTextColor(Color.WHITE)
            view.isAllCaps = true
            return object : ViewHolder(view) {}
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val view = holder.itemView as TextView
            view.text = tabs[position]
            view.setOnClickListener { smoothScrollBy(holder.adapterPosition * tabWidth - computeHorizontalScrollOffset(), 0) }
        }

        override fun getItemCount(): Int = tabs.size
    }

    companion object {
        private const val TAB_WIDTH_DP = 96
    }
}
