/*
 * Wraps another holder and reuses its item view, passing bind, unbind and indicator updates to it,
 * while start and stop are fixed as no-ops.
 */
package com.vk.music.ui.base

import android.support.annotation.CallSuper

/**
 * Холдер, который использует `itemView` делегата
 * и передаёт делегату привязку и отвязку
 */
abstract class BaseItemHolder<T>(private val delegate: BaseHolder<T>):
        BaseHolder<T>(delegate.itemView) {

    @CallSuper
    override fun unbind() {
        delegate.unbind()
    }

    /**
     * The delegate binds first, then super stores the item and calls the abstract bind.
     */
    override fun bind(item: T, position: Int) {
        delegate.bind(item, position)
        super.bind(item, position)
    }

    override fun updateIndicator() {
        delegate.updateIndicator()
    }

    final override fun onStart() = Unit
    final override fun onStop() = Unit
}
