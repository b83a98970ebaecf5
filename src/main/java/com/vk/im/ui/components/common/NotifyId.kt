package com.vk.im.ui.components.common

import android.support.annotation.StringRes

/**
 * The notices the IM screens show, each with its text
 */
enum class NotifyId(@StringRes val textRes: Int)
