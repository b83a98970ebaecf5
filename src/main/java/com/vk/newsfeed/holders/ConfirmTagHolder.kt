/*
 * Shows a prompt asking the user to accept or reject a photo tag, with the tagger's avatar and a
 * gendered "tagged you" message. Callers must use showConfirmation rather than binding directly,
 * because it stores the TagConfirmation and the completion callback that bind and the click
 * handlers read. Accept calls ConfirmTag and reject calls RemoveTag. Both go through the same
 * success path: run the callback, broadcast that the photo was removed, and decrement the stored
 * new-tags count. Failures go to FetchErrorConsumer, so nothing in that path runs and the counter
 * is left unchanged.
 */
package com.vk.newsfeed.holders

import android.content.Context
import android.content.Intent
import android.text.Spannable
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.vk.core.extensions.withLoadingDialogDefaults
import com.vk.core.ui.Font
import com.vk.dto.newsfeed.TagConfirmation
import com.vk.dto.newsfeed.entries.NewsEntry
import com.vk.dto.newsfeed.entries.Photos
import com.vk.extensions.findViewNoClick
import com.vk.imageloader.view.VKCircleImageView
import com.vk.newsfeed.controllers.FetchErrorConsumer
import com.renrero.next.AppInfo
import com.renrero.next.LinkSpan
import com.renrero.next.R
import com.renrero.next.TextFormatter
import com.renrero.next.UserProfile
import com.renrero.next.api.photos.ConfirmTag
import com.renrero.next.api.photos.RemoveTag
import com.renrero.next.attachments.PhotoAttachment
import com.renrero.next.ui.LinkedTextView
import io.reactivex.functions.Consumer

class ConfirmTagHolder(parent: ViewGroup) : NewsEntryHolder<NewsEntry>(R.layout.post_item_confirm_tag, parent), View.OnClickListener {

    private val avatar: VKCircleImageView = findViewNoClick(itemView, R.id.photo) as VKCircleImageView
    private val textView: LinkedTextView = findViewNoClick(itemView, R.id.text) as LinkedTextView
    private val acceptButton: Button = findViewNoClick(itemView, R.id.accept) as Button
    private val rejectButton: Button = findViewNoClick(itemView, R.id.reject) as Button
    private var confirmation: TagConfirmation? = null
    private var onTagHandled: Runnable? = null


    init {
        acceptButton.setOnClickListener(this)
        rejectButton.setOnClickListener(this)
    }

    fun showConfirmation(item: NewsEntry, tagAuthor: UserProfile, groupId: Int, onTagHandled: Runnable) {
        // Entries that are not Photos are ignored completely, so neither the callback nor the
        // confirmation is replaced.
        if (item !is Photos) {
            return
        }
        this.onTagHandled = onTagHandled
        confirmation = TagConfirmation(item.photoAttachment as PhotoAttachment, tagAuthor, groupId)
        bindItem(item)
    }

    override fun bind(item: NewsEntry?) {
        val photos = item as Photos
        val confirmation = confirmation
        // With no confirmation or no profile the text becomes null and the avatar load receives
        // null.
        val text = confirmation?.getProfile()?.let {
            // Builds a mention of the form "[id<uid>|<fullName>]" and inserts it into the gendered
            // string before links are parsed.
            val spots = "[id${it.uid}|${it.fullName}]"
            val text = if (it.female) R.string.user_tagged_you_f else R.string.user_tagged_you_m
            val formatted = TextFormatter.parseLinks(getFormattedString(text, spots)) as Spannable
            val spans = formatted.getSpans(0, formatted.length, LinkSpan::class.java)
            // Only the first LinkSpan in the parsed text gets the medium font.
            formatted.setSpan(Font.FontSpan(Font.Medium), formatted.getSpanStart(spans[0]), formatted.getSpanEnd(spans[0]), 0)
            formatted
        }

        textView.text = text
        avatar.load(confirmation?.getProfile()?.photo)
    }

    override fun onClick(v: View?) {
        when (v) {
            acceptButton -> {
                // Without a stored confirmation, clicks on either button do nothing.
                val confirmation = confirmation ?: return
                ConfirmTag(confirmation.getPhoto().ownerId, confirmation.getPhoto().photoId, confirmation.getGroupId())
                    .observe()
                    .withLoadingDialogDefaults(parent.context)
                    .subscribe(AcceptListener(), FetchErrorConsumer)
            }
            rejectButton -> {
                val confirmation = confirmation ?: return
                RemoveTag(confirmation.getPhoto().ownerId, confirmation.getPhoto().photoId, confirmation.getGroupId())
                    .observe()
                    .withLoadingDialogDefaults(parent.context)
                    .subscribe(RejectListener(), FetchErrorConsumer)
            }
        }
    }

    /**
     * AcceptListener and RejectListener react identically to success; the emitted value is
     * ignored.
     */
    private inner class AcceptListener<T> : Consumer<T> {
        override fun accept(t: T) {
            sendPhotoRemovedBroadcast(parent.context)
            decrementCounter()
        }
    }

    private inner class RejectListener<T> : Consumer<T> {
        override fun accept(t: T) {
            sendPhotoRemovedBroadcast(parent.context)
            decrementCounter()
        }
    }

    private fun sendPhotoRemovedBroadcast(context: Context) {
        val handled = onTagHandled
        // The callback runs before the confirmation check, so it fires even when no confirmation
        // is stored.
        if (handled != null) {
            handled.run()
        }
        val confirmation = confirmation ?: return
        val intent = Intent("com.vkontakte.android.PHOTO_REMOVED")
        intent.putExtra("aid", -9000)
        intent.putExtra("pid", confirmation.getPhoto().photoId)
        // Only receivers holding the given permission get this broadcast. It carries the photo id
        // under "pid" and a fixed value under "aid".
        context.sendBroadcast(intent, "com.renrero.next.permission.ACCESS_DATA")
    }

    private fun decrementCounter() {
        AppInfo.setNewTagsCount(AppInfo.getNewTagsCount() - 1)
    }
}
