/*
 * Opens picker attachments that the user taps. Photos and pending photos go to a gallery viewer,
 * videos go to a player chosen from the video's fields, and documents go to DocumentListHelper.
 * showPhotoGallery walks all of attachmentSource and skips album kinds, so the gallery holds every
 * photo of the source and starts at the tapped one. Photo objects built for pending uploads are
 * cached in pendingPhotos and reused on later opens. openVideoFile builds one Intent, adds the
 * shared extras only for in-app players, and starts it only when some activity resolves it.
 */
package com.vk.attachpicker

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.util.ArrayMap
import com.vk.analytics.eventtracking.VkTracker
import com.vk.documents.list.DocumentListHelper
import com.vk.dto.common.Attachment
import com.vk.dto.common.Image
import com.vk.dto.common.ImageSize
import com.vk.dto.common.VideoFile
import com.vk.dto.photo.Photo
import com.vk.video.VideoActivity
import com.renrero.next.PhotoViewer
import com.renrero.next.activities.VideoEmbedPlayerActivity
import com.renrero.next.activities.YouTubeVideoPlayerActivity
import com.renrero.next.attachments.AlbumAttachment
import com.renrero.next.attachments.DocumentAttachment
import com.renrero.next.attachments.MarketAlbumAttachment
import com.renrero.next.attachments.PendingPhotoAttachment
import com.renrero.next.attachments.PendingVideoAttachment
import com.renrero.next.attachments.PhotoAttachment
import com.renrero.next.attachments.VideoAttachment
import com.renrero.next.live.LivePlayerActivity

class PickerAttachmentOpener(
        private val activity: Activity,
        private val attachmentSource: AttachmentSource
) : AttachmentClickListener {
    /**
     * One PhotoViewerBase instance, handed to every gallery this opener shows.
     */
    private val previewListener = PhotoViewer.PhotoViewerBase()

    /**
     * Keyed by a pending attachment's fileUri and kept for the opener's lifetime, so reopening the
     * gallery hands the viewer the same Photo object instead of building a new one.
     */
    private val pendingPhotos = ArrayMap<String, Photo>()

    private fun showPhotoGallery(attachmentClicked: Attachment) {
        val photos = ArrayList<Photo>()
        // Stays 0 when the clicked attachment yields no photo, so the viewer then opens at the
        // first photo.
        var selectedIndex = 0

        for (attachment in attachmentSource.all) {
            if (attachment is AlbumAttachment || attachment is MarketAlbumAttachment) continue

            val photo: Photo? = when (attachment) {
                is PhotoAttachment -> attachment.photo
                is PendingPhotoAttachment -> {
                    if (pendingPhotos.containsKey(attachment.fileUri)) {
                        pendingPhotos[attachment.fileUri]
                    } else {
                        // The wrapper has exactly one size, pointing at the local file with the
                        // attachment's own width and height.
                        val image = Image(listOf(
                                ImageSize(attachment.fileUri, attachment.width, attachment.height, ImageSize.getTypeForSize(attachment.width, attachment.height))))
                        val photo = Photo(image)
                        pendingPhotos[attachment.fileUri] = photo
                        photo
                    }
                }
                else -> null
            }

            photo?.let {
                photos.add(it)
                // The index comes from the filtered list, not the source. For a source of [video,
                // photo A, album, photo B] with B clicked, photos becomes [A, B] and selectedIndex
                // becomes 1.
                if (attachment == attachmentClicked) {
                    selectedIndex = photos.size - 1
                }
            }
        }


        PhotoViewer(activity, photos, selectedIndex, previewListener).apply {
            show()
        }
    }

    /**
     * A null attachment is ignored, and nothing opens.
     */
    override fun openPhoto(attachment: PhotoAttachment?) {
        if (attachment != null) {
            showPhotoGallery(attachment)
        }
    }

    override fun openPendingPhoto(attachment: PendingPhotoAttachment?) {
        if (attachment != null) {
            showPhotoGallery(attachment)
        }
    }

    override fun openVideo(attachment: VideoAttachment?) {
        if (attachment != null) {
            openVideoFile(attachment.video)
        }
    }

    override fun openPendingVideo(attachment: PendingVideoAttachment?) {
        if (attachment != null) {
            openVideoFile(attachment.video)
        }
    }

    private fun openVideoFile(videoFile: VideoFile?) {
        if (videoFile == null) {
            return
        }

        // A video with useUrlOverride set and a non-empty urlOverride returns here without opening
        // anything, as does a blocked one below.
        if (videoFile.useUrlOverride && videoFile.urlOverride?.isNotEmpty() == true) {
            return
        }

        if (videoFile.blocked) {
            return
        }

        val videoIntent: Intent
        val launchWithExtra: Boolean

        // An external video without urlEmbed goes to any app that can view it, using urlPlayer
        // when present and urlMp4 otherwise. With urlEmbed, an in-app embed player is used, chosen
        // by a case-insensitive platform match.
        if (videoFile.isExternal) {
            if (videoFile.urlEmbed == null) {
                val videoUri = if (videoFile.urlPlayer != null) {
                    Uri.parse(videoFile.urlPlayer)
                } else {
                    Uri.parse(videoFile.urlMp4)
                }
                videoIntent = Intent(Intent.ACTION_VIEW, videoUri).setDataAndType(videoUri, "video/*")
                launchWithExtra = false
            } else {
                if ("YouTube".equals(videoFile.platform, ignoreCase = true)) {
                    videoIntent = Intent(activity, YouTubeVideoPlayerActivity::class.java)
                } else {
                    videoIntent = Intent(activity, VideoEmbedPlayerActivity::class.java)
                }
                launchWithExtra = true
            }
        } else {
            // Only the regular player, not the live one, gets the three "without" flags.
            videoIntent = Intent(activity, if (videoFile.isLive) LivePlayerActivity::class.java else VideoActivity::class.java)
            if (!videoFile.isLive) {
                videoIntent.putExtra("withoutMenu", true).putExtra("withoutBottom", true).putExtra("withoutPreview", true)
            }
            launchWithExtra = true
        }

        // The ACTION_VIEW intent sent to an outside app gets none of these extras. load_likes is
        // true only when likes is 0.
        if (launchWithExtra) {
            videoIntent.putExtra("file", videoFile)
                    .putExtra("ownerId", videoFile.ownerId)
                    .putExtra("videoId", videoFile.videoId)
                    .putExtra("load_likes", videoFile.likes == 0)
                    .putExtra("hide_ui", true)
                    .putExtra("autoplay", false)
        }

        try {
            // If no activity resolves the intent, nothing happens. The fade transition runs only
            // after a start.
            if (videoIntent.resolveActivity(activity.packageManager) != null) {
                activity.startActivity(videoIntent)
                activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
            }
        } catch (e: Exception) {
            // Failures while resolving or starting are logged and not rethrown.
            VkTracker.logException(e)
        }
    }

    override fun openDocument(documentAttachment: DocumentAttachment) {
        // Unavailable documents are ignored without feedback.
        if (!documentAttachment.isDocumentAvailable()) {
            return
        }

        DocumentListHelper.openDocument(documentAttachment.getDocument(), activity)
    }

    companion object {
        private val videoEmbedPattern = Regex(".*video_[a-z]\\.png")
    }
}
