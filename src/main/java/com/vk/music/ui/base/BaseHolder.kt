package com.vk.music.ui.base

import android.support.annotation.CallSuper
import android.support.annotation.LayoutRes
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

/**
 * Базовый `ViewHolder`, который запоминает привязанный элемент
 */
abstract class BaseHolder<T>(view: View): RecyclerView.ViewHolder(view) {

    /**
     * Null until the first bind, and unbind does not clear it.
     */
    private var boundItem: T? = null
    val item: T? get() = boundItem

    open fun unbind() {

    }

    /**
     * Overrides must call super, or the item is never stored.
     */
    @CallSuper
    open fun bind(item: T, position: Int) {
        boundItem = item
        bind(item = item)
    }

    protected abstract fun bind(item: T)

    /**
     * Shows again whether the bound track is the player's current one and whether it plays.
     */
    open fun updateIndicator() = Unit

    open fun onStart() = Unit
    open fun onStop() = Unit

    /**
     * With attachToRoot false, the RecyclerView adds the view itself, while parent still supplies
     * the layout params.
     */
    constructor(@LayoutRes layoutRes: Int, parent: ViewGroup):
            this(LayoutInflater.from(parent.context).inflate(layoutRes, parent, false))

}
