/*
 * Handles clicks on link spans in message text. A profile span opens the profile at once. Hashtag,
 * URL, mention, group and domain spans open a popup menu whose callbacks navigate, copy the text
 * with a toast, or release the popup. A single PopupManager is cached in the object between clicks
 * and cleared by release, and the object serves as both the hashtag and the mention callback.
 */
package com.vk.im.ui.views.span

import android.content.Context
import android.support.annotation.UiThread
import android.text.style.ClickableSpan
import android.view.View

import com.vk.core.util.ContextUtils
import com.vk.im.ui.R
import com.vk.im.ui.components.viewcontrollers.popup.PopupManager
import com.vk.im.ui.forward.ImComponentHolder
import com.vk.im.ui.formatters.linkparser.spans.DomainSpan
import com.vk.im.ui.formatters.linkparser.spans.GroupSpan
import com.vk.im.ui.formatters.linkparser.spans.HashtagSpan
import com.vk.im.ui.formatters.linkparser.spans.MentionSpan
import com.vk.im.ui.formatters.linkparser.spans.ProfileSpan
import com.vk.im.ui.formatters.linkparser.spans.UrlSpan
import com.vk.im.ui.utils.ClipboardUtils

@UiThread
internal object LinkSpanClickHandler : HashtagSpanCallback, MentionSpanCallback {
    /**
     * Created lazily by the first click that needs a menu, and shared by later clicks until
     * release clears it.
     */
    private var popupManager: PopupManager? = null

    private fun getPopupManager(context: Context): PopupManager {
        return (popupManager ?: PopupManager(context)).also { popupManager = it }
    }

    /**
     * Dismisses any open popup and drops the cached manager, so the next menu click builds a fresh
     * one from that click's context; it does nothing when no manager is cached.
     */
    fun release() {
        popupManager?.dismiss()
        popupManager = null
    }

    fun copyToClipboard(context: Context, text: String) {
        ClipboardUtils.copyText(context, text)
        ContextUtils.showToast(context, R.string.vkim_copy_to_clipboard_done)
    }

    private fun openHashtag(context: Context, text: String) {
        ImComponentHolder.get().navigator.openHashtag(context, text)
    }

    private fun openMention(context: Context, text: String) {
        ImComponentHolder.get().navigator.openMention(context, text)
    }

    private fun openUrl(context: Context, text: String) {
        ImComponentHolder.get().navigator.openUrl(context, text)
    }

    private fun openGroup(context: Context, text: String) {
        ImComponentHolder.get().navigator.openGroup(context, text)
    }

    /**
     * Called with the view the span was clicked in; that view's context drives the navigation, the
     * popups and the toast.
     */
    override fun onClick(view: View, span: ClickableSpan) {
        val context = view.context

        // Span types not matched below are ignored without any feedback.
        when (span) {
            is ProfileSpan -> {
                ImComponentHolder.get().linkOpener.openProfile(context, span.profileId)
            }
            is HashtagSpan -> {
                getPopupManager(context).linkPopup.showHashtagMenu(
                        span.hashtag, { openHashtag(context, it) }, { copyToClipboard(context, it) }, { release() })
            }
            is UrlSpan -> {
                getPopupManager(context).linkPopup.showUrlMenu(
                        span.url, { openUrl(context, it) }, { copyToClipboard(context, it) }, { release() })
            }
            is MentionSpan -> {
                getPopupManager(context).linkPopup.showMentionMenu(
                        span.mention, { openMention(context, it) }, { copyToClipboard(context, it) }, { release() })
            }
            is GroupSpan -> {
                getPopupManager(context).linkPopup.showGroupMenu(
                        span.group, { openGroup(context, it) }, { copyToClipboard(context, it) }, { release() })
            }
            is DomainSpan -> {
                // Domain menus get no open callback, only the copy and release ones.
                getPopupManager(context).linkPopup.showDomainMenu(
                        span.domain, { copyToClipboard(context, it) }, { release() })
            }
        }
    }
}

/**
 * The handler under the names the dialog bar gives it for clicks on mentions and on hashtags
 */
internal typealias MentionSpanCallbackImpl = LinkSpanClickHandler
internal typealias HashtagSpanCallbackImpl = LinkSpanClickHandler
