package com.renrero.next.utils

import android.content.Context
import android.net.Uri
import android.widget.Toast
import com.vk.common.links.LinkCallback
import com.vk.common.links.LinkRouter
import com.vk.common.links.exceptions.DisposableException
import com.vk.core.util.ContextUtils
import com.vk.im.api.exceptions.VKApiExecutionException
import com.renrero.next.R

/**
 * Link handling utilities.
 * Provides link opening, error handling, and user feedback.
 */
object LinkHandler {
    /**
     * Create an error handler callback for link operations.
     */
    @JvmStatic
    fun createErrorHandler(context: Context): LinkCallback = ErrorToastHandler(context)

    /**
     * Create a link handler callback for opening links.
     */
    @JvmStatic
    fun createLinkHandler(
        context: Context,
        linkText: String,
    ): LinkCallback {
        // Parsed once here; every path in the returned callback reuses this Uri.
        val uri = Uri.parse(linkText)
        val linkConfig =
            com.vk.common.links.LinkHandler
                .Options()
        return LinkFallbackHandler(context, linkConfig, uri)
    }

    /**
     * Open a link with the provided config and URI.
     */
    private fun openLink(
        context: Context,
        linkConfig: com.vk.common.links.LinkHandler.Options,
        uri: Uri,
    ) {
        LinkRouter.open(context, uri.toString(), linkConfig)
    }

    /**
     * Show an error message for a throwable.
     */
    private fun showError(
        context: Context,
        throwable: Throwable,
    ) {
        // Only VKApiExecutionException access errors get the specific text; every other throwable,
        // network failures included, gets the generic one.
        val errorMessage =
            if (hasAccessError(throwable)) {
                context.getString(R.string.access_error)
            } else {
                context.getString(R.string.error)
            }
        ContextUtils.showToast(context, errorMessage, Toast.LENGTH_SHORT)
    }

    /**
     * Check if the error is an access error.
     */
    private fun hasAccessError(throwable: Throwable): Boolean =
        throwable is VKApiExecutionException && throwable.isAccessError()

    /**
     * Check if the error is a network error.
     */
    private fun isNetworkError(throwable: Throwable): Boolean =
        throwable is VKApiExecutionException && throwable.code == -1

    /**
     * Link callback that shows error toasts.
     */
    private class ErrorToastHandler(
        private val context: Context,
    ) : LinkCallback {
        override fun onSuccess() {
            // No action needed on success
        }

        /**
         * Toasts for every error, including DisposableException, unlike LinkFallbackHandler.
         */
        override fun onError(throwable: Throwable) {
            showError(context, throwable)
        }

        override fun onComplete() {
            // No action needed on complete
        }
    }

    /**
     * Link callback with fallback to open link on error.
     */
    private class LinkFallbackHandler(
        private val context: Context,
        private val linkConfig: com.vk.common.links.LinkHandler.Options,
        private val uri: Uri,
    ) : LinkCallback {
        override fun onSuccess() {
            openLink(context, linkConfig, uri)
        }

        /**
         * Checks run in order: DisposableException is ignored silently, access errors and network
         * errors show a toast, and any other error still opens the link directly.
         */
        override fun onError(throwable: Throwable) {
            if (throwable !is DisposableException) {
                if (hasAccessError(throwable)) {
                    showError(context, throwable)
                } else if (isNetworkError(throwable)) {
                    ContextUtils.showToast(context, R.string.common_network_error, Toast.LENGTH_SHORT)
                } else {
                    openLink(context, linkConfig, uri)
                }
            }
        }

        override fun onComplete() {
            // No action needed on complete
        }
    }
}
