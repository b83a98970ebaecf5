package com.vk.core.view

import android.content.Context
import android.widget.FrameLayout

/**
 * The frame that holds an activity's fragments: it fits the system windows, so the fragments are
 * laid out inside the status and navigation bars.
 */
class FitSystemWindowsFragmentWrapperFrameLayout(context: Context) : FrameLayout(context) {
    init {
        fitsSystemWindows = true
    }
}
