package com.vk.core.view

import android.content.Context
import android.widget.FrameLayout

/**
 * The frame that a dialog-style activity puts its content in.
 */
class ContentContainerView(context: Context) : FrameLayout(context)
