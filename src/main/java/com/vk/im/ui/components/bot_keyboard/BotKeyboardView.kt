/*
 * Renders a bot keyboard as a RecyclerView grid. createView wires a BotButtonsAdapter and a
 * GridLayoutManager sized by the keyboard's span count. setKeyboard and setCallback always store
 * their values, so values set before createView are used when it runs. The first keyboard set
 * after creation is bound directly. Later keyboards shrink and fade the grid out, rebind, then
 * animate it back in.
 */
package com.vk.im.ui.components.bot_keyboard

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import com.vk.im.engine.models.conversations.BotButton
import com.vk.im.engine.models.conversations.BotKeyboard
import com.vk.im.engine.models.conversations.BotKeyboardFactory
import com.vk.im.ui.R

class BotKeyboardView(private val context: Context) {
    /**
     * No-op placeholder so the adapter always has a callback before setCallback is called.
     */
    private val defaultCallback = object : ButtonCallback {
        override fun onButtonClick(button: BotButton) {}
    }
    private lateinit var recycler: RecyclerView
    private lateinit var adapter: BotButtonsAdapter
    private var keyboard: BotKeyboard = BotKeyboardFactory.empty()
    private var callback: ButtonCallback = defaultCallback
    var rootView: View? = null
        private set
    /**
     * Stays true until bindKeyboard first runs; createView binds the stored keyboard without
     * clearing it.
     */
    private var initialBind = true

    fun createView(context: Context): View {
        val view = LayoutInflater.from(context).inflate(R.layout.vkim_bot_keyboard, null)

        adapter = BotButtonsAdapter(context, callback, keyboard)
        recycler = view.findViewById(R.id.vkim_bot_keyboard)
        recycler.layoutManager = GridLayoutManager(context, keyboard.spanCount).apply { setSpanSizeLookup(ButtonSpanSizeLookup(keyboard)) }
        recycler.adapter = adapter
        recycler.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(v: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                // For example, a height change from 200 to 260 with the same width counts as a
                // size change and triggers a rebind.
                val wasSizeChanged = (oldBottom - oldTop) != (bottom - top) || (oldRight - oldLeft) != (right - left)
                if (wasSizeChanged) {
                    // Posting defers the rebind until after the layout callback, when the
                    // RecyclerView is no longer computing a layout.
                    recycler.post {
                        recycler.adapter?.notifyDataSetChanged()
                    }
                }
            }
        })
        rootView = view
        return view
    }

    fun setKeyboard(newKeyboard: BotKeyboard) {
        if (keyboard == newKeyboard) return
        keyboard = newKeyboard
        // Before createView the keyboard is only stored; createView picks it up.
        if (rootView == null) return

        if (initialBind) {
            bindKeyboard(newKeyboard)
        } else {
            // Fade out over 75 ms, swap keyboards at the end, then fade in over 150 ms.
            animateOut(recycler, 75) {
                bindKeyboard(newKeyboard)
                animateIn(recycler, 150)
            }
        }
    }

    fun setCallback(newCallback: ButtonCallback) {
        callback = newCallback
        if (rootView == null) return
        adapter.setCallback(newCallback)
    }

    private fun bindKeyboard(newKeyboard: BotKeyboard) {
        initialBind = false

        adapter.setKeyboard(newKeyboard)
        // A new layout manager is needed because the span count may differ and the lookup holds
        // the keyboard it was built with.
        recycler.layoutManager = GridLayoutManager(context, newKeyboard.spanCount).apply { setSpanSizeLookup(ButtonSpanSizeLookup(newKeyboard)) }
    }

    private fun animateOut(view: View, duration: Long, doAfter: () -> Unit) {
        view.animate().apply {
            cancel()
            scaleX(0.95f)
            scaleY(0.95f)
            alpha(0f)
            setDuration(duration)
            interpolator = AccelerateDecelerateInterpolator()
            setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    // The view's animator and its listener are shared across animations, so
                    // clearing the listener keeps animateIn's end from running doAfter again.
                    view.animate().setListener(null)
                    doAfter()
                }
            })
        }.start()
    }

    private fun animateIn(view: View, duration: Long) {
        view.animate().apply {
            cancel()
            interpolator = AccelerateDecelerateInterpolator()
            // Starts the fade-in 16 ms after the rebind.
            startDelay = 16
            setDuration(duration)
            scaleX(1f)
            scaleY(1f)
            alpha(1f)
            setListener(null)
        }.start()
    }

    private class ButtonSpanSizeLookup(private val keyboard: BotKeyboard) : GridLayoutManager.SpanSizeLookup() {
        override fun getSpanSize(position: Int): Int {
            val buttons = keyboard.getRow(position)
            // Each button gets an equal share of the grid for the row list that keyboard.getRow
            // returns for this position. For example, with a span count of 6 and a row of 3
            // buttons, each button spans 2 columns.
            return keyboard.spanCount / buttons.size
        }
    }
}
