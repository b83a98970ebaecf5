package com.vk.core.view

import android.content.Context

/**
 * The frame that holds an activity's fragments: it fits the system windows, so the fragments are
 * laid out inside the status and navigation bars; a fragment that listens gets the insets first.
 */
class FitSystemWindowsFragmentWrapperFrameLayout(context: Context) : FitSystemWindowsFrameLayout(context) {
    init {
        fitsSystemWindows = true
    }
}
