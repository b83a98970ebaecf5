/*
 * Keeps the post's own attachment list and mirrors every add and removal into shown, which draws
 * the attachments and runs their uploads. add is the single gate: a non-place attachment over the
 * limit is refused with a toast, and a place replaces any earlier place. Each uploadable
 * attachment raises a counter. Removal lowers that counter, and a failure or the end of uploads
 * resets it to zero. When uploads finish, the list is rebuilt from shown's list.
 */
package com.vk.newsfeed.posting.viewpresenter.attachments

import com.vk.dto.common.Attachment
import com.vk.dto.common.GeoLocation
import com.vk.dto.common.VideoFile
import com.vk.newsfeed.posting.AttachmentsContract
import com.vk.newsfeed.posting.PostingFragment
import com.vk.newsfeed.posting.PostingHost
import com.renrero.next.api.Document
import com.renrero.next.api.video.VideoSave
import com.renrero.next.attachments.AudioAttachment
import com.renrero.next.attachments.DocumentAttachment
import com.renrero.next.attachments.GeoAttachment
import com.renrero.next.attachments.PendingDocumentAttachment
import com.renrero.next.attachments.PendingPhotoAttachment
import com.renrero.next.attachments.PendingVideoAttachment
import com.renrero.next.attachments.PhotoAttachment
import com.renrero.next.attachments.PollAttachment
import com.renrero.next.attachments.UploadableAttachment
import com.renrero.next.attachments.VideoAttachment
import com.renrero.next.audio.MusicTrack

/**
 * The post's attachments, in the order they were added, up to MAX_ATTACHMENTS (a place does not
 * count) and one poll. Each add tells whether the attachment went in.
 */
class AttachmentsPresenter(private val host: PostingHost, private val hostView: AttachmentsContract.AttachmentsHost,
                           private val fragment: PostingFragment) : AttachmentsContract.AttachmentsView {
    private val attachments = ArrayList<Attachment>()
    /**
     * Counts uploadable attachments added and not yet removed; isUploading is true while it is
     * above zero.
     */
    private var uploading = 0

    private val delegate = object : AttachmentsDelegate {}

    /** The attachments as the screen shows them (the media grid, the other rows) and uploads them. */
    val shown = PostingAttachmentsPresenter(this, host.target?.id ?: 0, fragment)

    override fun addAttachment(attachment: Attachment) {
        add(attachment)
    }

    private fun add(attachment: Attachment): Boolean {
        // The limit does not count places. With 10 other attachments, a photo is refused and add
        // returns false, while a place still goes in.
        if (attachment !is GeoAttachment && attachmentCount >= MAX_ATTACHMENTS) {
            fragment.showToast(MAX_ATTACHMENTS)
            return false
        }
        // filter copies the places first, so removing them from attachments inside forEach does
        // not disturb the iteration; at most one place remains.
        if (attachment is GeoAttachment) attachments.filter { it is GeoAttachment }.forEach { onAttachmentRemoved(it) }
        attachments.add(attachment)
        shown.addAttachment(attachment)
        if (attachment is UploadableAttachment<*>) uploading++
        return true
    }

    override fun addVideo(videoFile: VideoFile) = add(VideoAttachment(videoFile))

    override fun addDocument(document: Document) = add(DocumentAttachment(document))

    override fun addPendingDocument(pendingDocumentAttachment: PendingDocumentAttachment) = add(pendingDocumentAttachment)

    override fun addPhoto(photoAttachment: PhotoAttachment) = add(photoAttachment)

    override fun addMusicTrack(musicTrack: MusicTrack) = add(AudioAttachment(musicTrack))

    override fun addFromPath(path: String) = add(PendingPhotoAttachment(path))

    /**
     * Editing a post locks the attachments, so no poll can be added then; otherwise a second poll
     * is refused.
     */
    override fun canAddPoll() = isEditable && attachments.none { it is PollAttachment }

    override fun createGeoAttachment(geoLocation: GeoLocation, address: String?) = GeoAttachment().apply {
        title = geoLocation.title
        // A given address wins over the place's own.
        this.address = address ?: geoLocation.address
        lat = geoLocation.latitude
        lon = geoLocation.longitude
    }

    /**
     * Without a target the owner id falls back to 0, as it does for shown.
     */
    override fun createPendingVideo(path: String) =
            PendingVideoAttachment(VideoFile().apply { url = path }, VideoSave.Target.WALL, host.target?.id ?: 0)

    override fun getAttachmentsDelegate(): AttachmentsDelegate = delegate

    override fun getAttachmentCount() = attachments.count { it !is GeoAttachment }

    override fun getAttachments(): List<Attachment> = attachments

    override fun getMaxAttachments() = MAX_ATTACHMENTS

    /** The attachments of a post being edited stay as they were. */
    override fun isAttachmentsLocked() = host.isEditing

    override fun isEditable() = !isAttachmentsLocked

    override fun isUploading() = uploading > 0

    override fun onAttachmentRemoved(attachment: Attachment) {
        // The counter drops only if the attachment was in the list and is uploadable, and it never
        // goes below zero.
        if (attachments.remove(attachment) && attachment is UploadableAttachment<*> && uploading > 0) uploading--
        if (attachment in shown.getAll()) shown.removeAttachment(attachment)
    }

    override fun onUploadFailed() {
        // A failure ends the count, whatever uploads are still listed.
        uploading = 0
        host.onUploadFailed()
    }

    /** The uploaded attachments have taken their pending ones' places in the shown list: the post sends those. */
    override fun onUploadsFinished() {
        uploading = 0
        attachments.clear()
        // The list takes shown's list wholesale, its order included.
        attachments.addAll(shown.getAll())
        host.onUploadsFinished()
    }

    private companion object {
        const val MAX_ATTACHMENTS = 10
    }
}
