package com.vk.search.fragment

import android.support.v7.widget.RecyclerView
import com.vk.reactive.EventBus

/** Asks the search screen to put its keyboard away. */
class EventHideKeyboard

/**
 * A search list the user starts to drag: the keyboard goes away, so the results can be seen.
 */
class ScrollListener : RecyclerView.OnScrollListener() {
    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        if (newState == RecyclerView.SCROLL_STATE_DRAGGING) EventBus.getBus().post(EventHideKeyboard())
    }
}
