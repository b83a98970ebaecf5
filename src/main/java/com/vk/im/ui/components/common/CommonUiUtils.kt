package com.vk.im.ui.components.common

import com.renrero.next.R
import com.vk.core.util.AppContextHolder
import com.vk.core.util.ContextUtils
import java.io.IOException

/**
 * How the IM screens tell the user that something failed: a toast with a short text.
 */
object CommonUiUtils {

    /** A failed connection reads as a network error, anything else as a general one. */
    @JvmStatic
    fun getErrorText(e: Throwable): String {
        val context = AppContextHolder.context
        return if (e is IOException) context.getString(R.string.vkim_error_network) else context.getString(R.string.vkim_error_common)
    }

    @JvmStatic
    fun showError(e: Throwable) {
        ContextUtils.showToast(AppContextHolder.context, getErrorText(e))
    }

    @JvmStatic
    fun showNotification(id: NotifyId) {
        ContextUtils.showToast(AppContextHolder.context, id.textRes)
    }

    @JvmStatic
    fun handleError(e: Throwable) {
        showError(e)
    }
}
