package com.vk.im.ui.views

import android.widget.ImageView

/**
 * How an image fills its view: the platform's image scale types.
 */
typealias ScaleType = ImageView.ScaleType
