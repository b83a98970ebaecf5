/*
 * Keeps the ordered list of post attachments and mirrors it into two places: media items go
 * through an AttachmentsAdapter into a ZhukovLayout, and other items get their own views from
 * AttachmentViewFactory inside a LinearLayout. The constructor registers a broadcast receiver for
 * upload progress, completion and failure. For each broadcast it finds the view for the upload id
 * and updates it, and on success it swaps the pending entry for the uploaded one; detach
 * unregisters the receiver. attachTo must run before non-media views can be created. mediaCount
 * counts media entries and lets AttachmentDragListener map container children to list positions
 * when non-media items are reordered.
 */
package com.vk.newsfeed.posting.viewpresenter.attachments

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Parcelable
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.vk.attachpicker.AttachmentClickListener
import com.vk.core.fragments.BaseFragment2
import com.vk.core.util.AppContextHolder
import com.vk.dto.common.Attachment
import com.vk.dto.common.VideoFile
import com.vk.im.ui.views.image_zhukov.AvatarHelper
import com.vk.im.ui.views.image_zhukov.ZhukovLayout
import com.vk.poll.fragments.PollEditorFragment
import com.renrero.next.R
import com.renrero.next.attachments.AlbumAttachment
import com.renrero.next.attachments.AttachmentUtils
import com.renrero.next.attachments.AudioAttachment
import com.renrero.next.attachments.DocumentAttachment
import com.renrero.next.attachments.GeoAttachment
import com.renrero.next.attachments.MarketAlbumAttachment
import com.renrero.next.attachments.PendingDocumentAttachment
import com.renrero.next.attachments.PendingPhotoAttachment
import com.renrero.next.attachments.PendingVideoAttachment
import com.renrero.next.attachments.PhotoAttachment
import com.renrero.next.attachments.PollAttachment
import com.renrero.next.attachments.UploadableAttachment
import com.renrero.next.attachments.VideoAttachment
import com.renrero.next.audio.MusicTrack
import com.renrero.next.upload.UploadManager
import com.renrero.next.utils.L

class PostingAttachmentsPresenter(private val callback: AttachmentsCallback, private val sourceId: Int, private val fragment: BaseFragment2) :
        AttachmentsContainer, AttachmentActions, DragDataSource {

    private val dragListener = AttachmentDragListener(this)
    private val viewFactory = AttachmentViewFactory(this, this, dragListener)

    private var adapter: AttachmentsAdapter? = null
    /**
     * Every attachment in post order, media and non-media together; the adapter and the container
     * views follow this order.
     */
    private var attachments = ArrayList<Attachment>(10)
    /**
     * Number of media entries added minus media entries removed; the drag listener's child-to-list
     * mapping depends on it.
     */
    private var mediaCount: Int = 0
    private var hasGeoAttachment = false

    private var attachmentsContainer: LinearLayout? = null
    private var attachmentsLayout: ZhukovLayout? = null
    private var attachmentListener: AttachmentClickListener? = null

    /**
     * Depth-first search that returns the first view, starting with view itself, for which
     * predicate is true, or null if there is none.
     */
    private fun findViewMatching(view: View?, predicate: (View) -> Boolean): View? {
        if (view != null && predicate(view)) {
            // Check if current view matches
            return view
        } else if (view is ViewGroup) {
            // Check childs
            val childCount = view.getChildCount()
            var i = 0
            while (i < childCount) {
                val child = view.getChildAt(i)
                val assignedView = findViewMatching(child, predicate)
                if (assignedView != null) {
                    return assignedView
                }
                i++
            }
        }
        return null
    }

    /**
     * Finds only media attachments. The position in the adapter's list is used as the ZhukovLayout
     * item index, so a non-media attachment gives null.
     */
    private fun findAttachmentView(callback: (Attachment) -> Boolean): TrackActionsModel? {
        val adapter = adapter ?: return null
        val attachments = adapter.getAttachments() ?: return null

        val attachmentPos = attachments.indexOfFirst(callback)
        val childCount = attachments.size
        if (0 > attachmentPos || attachmentPos >= childCount) {
            return null
        }

        return attachmentsLayout?.getItemView(attachmentPos) as? TrackActionsModel
    }

    private fun findPendingView(uploadId: Int): TrackActionsModel? {
        // Callers fall back to viewFactory.findUploadView for attachments that have no
        // ZhukovLayout item.
        return findAttachmentView { it is UploadableAttachment<*> && it.getUploadId() == uploadId }
    }

    private val uploadReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent == null) return
            // The upload id defaults to 0 when the extra is missing.
            val uploadId = intent.getIntExtra("id", 0)
            val action = intent.action
            if (action == null) return
            when (action) {
                "com.vkontakte.android.UPLOAD_PROGRESS" -> {
                    val done = intent.getIntExtra("done", 0)
                    val total = intent.getIntExtra("total", 0)
                    onUploadProgress(uploadId, done, total)
                }
                "com.vkontakte.android.UPLOAD_DONE" -> {
                    var result: Parcelable? = null
                    // A result that cannot be read is treated as null, so onUploadDone leaves the
                    // pending entry in place.
                    try {
                        result = intent.getParcelableExtra("result")
                    } catch (ex: Exception) {
                    }

                    onUploadDone(uploadId, result)
                }
                "com.vkontakte.android.UPLOAD_FAILED" -> {
                    onUploadFailed(uploadId)
                }
            }
        }
    }

    init {
        // UPLOAD_STARTED is in the filter but has no case in onReceive, so it is ignored. Passing
        // a permission means only senders holding it are delivered.
        val receiverFilter = IntentFilter("com.vkontakte.android.UPLOAD_STARTED").apply {
            addAction("com.vkontakte.android.UPLOAD_PROGRESS")
            addAction("com.vkontakte.android.UPLOAD_DONE")
            addAction("com.vkontakte.android.UPLOAD_FAILED")
        }
        AppContextHolder.context.registerReceiver(uploadReceiver, receiverFilter, "com.renrero.next.permission.ACCESS_DATA", null)
    }

    override fun moveAttachment(fromPosition: Int, toPosition: Int) {
        // Positions are list indices, and removing first shifts later entries down. Moving from 4
        // to 2 puts the item at index 2, and the old entries at 2 and 3 move to 3 and 4. Only the
        // list changes; views are moved by the drag listener.
        val movingAttachment = attachments.removeAt(fromPosition)
        attachments.add(toPosition, movingAttachment)
    }

    private fun onUploadFailed(uploadId: Int) {
        // Media views are found through the ZhukovLayout, and others through the view factory.
        val view = findPendingView(uploadId) ?: viewFactory.findUploadView(uploadId)
        view?.run {
            setProgressVisible(false)
            setErrorVisible(true, true)
        }

        callback.onUploadFailed()
    }

    private fun onUploadProgress(uploadId: Int, done: Int, total: Int) {
        val view = findPendingView(uploadId) ?: viewFactory.findUploadView(uploadId)
        view?.run {
            setProgress(done, total)
            setErrorVisible(false, false)
        }
    }

    private fun onUploadDone(uploadId: Int, result: Parcelable?) {
        // Broadcasts for ids that match no entry in the list, such as an old id after a retry, end
        // here.
        val pending = attachments
                .firstOrNull { it is UploadableAttachment<*> && it.getUploadId() == uploadId }
                ?: return

        val uploaded: Attachment?
        if (result is Attachment) {
            uploaded = result
            // The uploaded photo takes the local file URI, timestamp and size from the pending
            // item.
            if (pending is PendingPhotoAttachment && uploaded is PhotoAttachment) {
                uploaded.imageUrl = pending.fileUri
                uploaded.date = pending.timestamp
                uploaded.imageWidth = pending.width
                uploaded.imageHeight = pending.height
            }
        } else if (result is MusicTrack) {
            uploaded = AudioAttachment(result)
        } else if (result is VideoFile) {
            uploaded = VideoAttachment(result)
        } else {
            uploaded = null
        }
        if (uploaded != null) {
            // The list, the on-screen view and the adapter are each updated so that all three hold
            // the uploaded attachment.
            val index = attachments.indexOf(pending)
            if (0 <= index && index < attachments.size) {
                attachments[index] = uploaded
            }
            val pendingView = findPendingView(uploadId)
            if (pendingView != null) {
                pendingView.setProgressVisible(false)
                pendingView.bind(uploaded)
            }


            adapter?.replaceAttachment(pending, uploaded)
            viewFactory.findUploadView(uploadId)?.setProgressVisible(false)
        }
        // Runs even when the result was unusable; onUploadsFinished fires only once no
        // UploadableAttachment remains in the list.
        if (!hasUploadingAttachments()) {
            callback.onUploadsFinished()
        }
    }

    /**
     * Call before adding non-media attachments. The container gets the drag listener, so its
     * children can be reordered by long-press.
     */
    fun attachTo(linearLayout: LinearLayout) {
        attachmentsContainer = linearLayout
        attachmentsContainer?.setOnDragListener(dragListener)

        val context = linearLayout.getContext()
        adapter = AttachmentsAdapter(context, this)

        attachmentsLayout = linearLayout.findViewById(R.id.posting_attachments_zhukov_layout)
        attachmentsLayout?.setAdapter(adapter)
        attachmentsLayout?.setPools(AvatarHelper())
    }

    fun setAttachmentListener(listener: AttachmentClickListener) {
        attachmentListener = listener
    }

    override fun onAttachmentClick(attachment: Attachment?) {
        if (attachment == null) return
        // Each open call needs a listener. Photos that are also AlbumAttachment are not opened,
        // and other types do nothing.
        when (attachment) {
            is PhotoAttachment -> {
                if(attachment !is AlbumAttachment) {
                    attachmentListener?.openPhoto(attachment) ?: return
                }
            }
            is VideoAttachment -> attachmentListener?.openVideo(attachment) ?: return
            is PendingPhotoAttachment -> attachmentListener?.openPendingPhoto(attachment) ?: return
            is PendingVideoAttachment -> attachmentListener?.openPendingVideo(attachment) ?: return
            is DocumentAttachment -> attachmentListener?.openDocument(attachment) ?: return
        }
    }

    /**
     * True while any entry still implements UploadableAttachment; onUploadDone clears that by
     * replacing the entry.
     */
    fun hasUploadingAttachments(): Boolean = attachments.any { it is UploadableAttachment<*> }

    override fun onAttachmentRemoveRequested(attachment: Attachment?) {
        if (attachment == null) return
        removeAttachment(attachment)
    }

    fun hasGeo(): Boolean {
        return hasGeoAttachment
    }

    override fun getMediaCount(): Int {
        return mediaCount
    }

    override fun onAttachmentRetry(attachment: Attachment) {
        if (attachment !is UploadableAttachment<*>) {
            return
        }

        // A new id ties views and broadcasts to the new upload; broadcasts for the old id no
        // longer find this attachment.
        val newUploadId = UploadManager.nextUploadId()
        attachment.setUploadId(newUploadId)

        // Show track progress
        val trackView = findAttachmentView { it == attachment }
        trackView?.setProgressVisible(true)

        uploadAttachment(attachment)
    }

    fun detach() {
        try {
            // unregisterReceiver throws if the receiver is not registered, so a second detach only
            // logs. The adapter is kept; only the layout references are cleared.
            AppContextHolder.context.unregisterReceiver(uploadReceiver)
        } catch (e: Exception) {
            L.d(e)
        }

        attachmentsLayout = null
        attachmentsContainer = null
    }

    fun addAttachment(attachment: Attachment) {
        // Pending photos with a zero width or height are dropped without being added.
        if (attachment is PendingPhotoAttachment && (attachment.width == 0 || attachment.height == 0)) {
            return
        }

        // AttachmentUtils picks the list position, so the ordering by type is decided there.
        val attachmentIndex = AttachmentUtils.getInsertPosition(attachment, getAll())
        attachments.add(attachmentIndex, attachment)

        if (attachment is GeoAttachment) {
            hasGeoAttachment = true
        }

        if (isMediaAttachment(attachment)) {
            adapter?.addAttachment(attachment)
            mediaCount++
        } else {
            // Without attachTo, the entry stays in the list but gets no view, and the upload step
            // below is skipped too.
            val container = attachmentsContainer ?: return

            val view = viewFactory.createView(attachment, container)
            // List position to container child index is the position plus 1 minus the number of
            // media items in the adapter. With 3 media items, list position 4 becomes child 2.
            val addIndex = attachmentIndex + 1 - (adapter?.getAttachments()?.size ?: 0)
            container.addView(view, addIndex)

            // Only non-media views are draggable through the container's listener.
            view.setOnLongClickListener(dragListener)
        }

        if (attachment is UploadableAttachment<*>) {
            uploadAttachment(attachment)
        }
    }

    private fun isMediaAttachment(attachment: Attachment): Boolean {
        return attachment is PhotoAttachment
                || attachment is PendingPhotoAttachment
                || attachment is VideoAttachment
                || attachment is PendingVideoAttachment
                || attachment is PendingDocumentAttachment && attachment.isImage()
                || attachment is DocumentAttachment && attachment.isImage()
                || attachment is MarketAlbumAttachment
    }

    override fun openPollEditor() {
        // Only the first PollAttachment is edited, and the editor is launched for a result
        // delivered to fragment.
        val pollAttach = getAll().firstOrNull { it is PollAttachment } as? PollAttachment ?: return
        PollEditorFragment.PollEditorBuilder.create(pollAttach, "").launchFragmentForResult(fragment, 10009)
    }

    fun removeAttachment(attachment: Attachment) {
        val attachmentIndex = attachments.indexOf(attachment)
        // Removing an attachment that is not in the list skips the callback but still runs the
        // view, count and upload steps below.
        if (0 <= attachmentIndex && attachmentIndex < attachments.size) {
            attachments.removeAt(attachmentIndex)

            if (attachment is GeoAttachment) {
                hasGeoAttachment = false
            }

            callback.onAttachmentRemoved(attachment)
        }

        if (isMediaAttachment(attachment)) {
            adapter?.removeAttachment(attachment)
            mediaCount--
        } else {
            viewFactory.releaseView(attachment)

            // Non-media views are found by their tag being the attachment itself.
            val view = findViewMatching(attachmentsContainer) { it.tag == attachment }
            if (view != null) {
                attachmentsContainer?.removeView(view)
            }
        }
        if (attachment is UploadableAttachment<*>) {
            // Cancels the upload tracked under this entry's current id.
            UploadManager.getInstance().cancel(attachment.getUploadId())
        }
    }

    override fun removePoll() {
        val pollAttach = getAll().firstOrNull { it is PollAttachment } as? PollAttachment ?: return
        removeAttachment(pollAttach)
    }

    private fun uploadAttachment(attachment: UploadableAttachment<*>) {
        // Photos are marked as wall posts owned by sourceId before their upload task is built.
        if (attachment is PendingPhotoAttachment) {
            attachment.setWallPost(true)
            attachment.setWallOwnerId(sourceId)
        }
        val context = AppContextHolder.context
        UploadManager.start(context, attachment.createUploadTask(context))
    }

    /**
     * Returns the live list, not a copy, so changes made through it update neither the views nor
     * mediaCount.
     */
    override fun getAll(): MutableList<Attachment> {
        return attachments
    }
}
