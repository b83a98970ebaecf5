/*
 * Pairs a view and a presenter for the posting screen's gallery. GalleryPresenter implements the
 * presenter side and drives the view through these calls: the permission prompt, album loading,
 * and delivering the picked files as an Intent.
 */
package com.vk.newsfeed.posting.attachments.gallery

import android.content.Intent
import android.os.Bundle
import android.widget.FrameLayout
import com.vk.attachpicker.AttachmentSource2
import com.vk.mediastore.AlbumEntry
import com.vk.mediastore.MediaStoreEntry

/**
 * The posting screen's gallery: the device's photos by album, picked for a post.
 */
interface GalleryContract {

    interface GalleryContractView {
        /** Where the presenter asks for the gallery's permission. */
        fun getPermissionLayout(): FrameLayout

        /**
         * Receives an Intent built by AttachActivity.resultOf, holding either the picked entries'
         * paths or one captured or chosen file.
         */
        fun deliverIntent(data: Intent)
        fun setAlbumItems(list: List<AlbumEntry>)
        /**
         * GalleryPresenter passes true for the first album and for an empty album list, so those
         * show the camera row before the entries.
         */
        fun setMediaEntries(entries: List<MediaStoreEntry>, hasHeader: Boolean)
        fun postDelayedAction(action: () -> Unit, delay: Long)
        fun setProgressVisible(visible: Boolean)
        fun refreshGallery()
        fun setRecyclerVisible(visible: Boolean)
        fun openImagePicker()
        fun setNoImagesVisible(visible: Boolean)
        fun setAlbumSelection(position: Int)
        fun setPermissionVisible(visible: Boolean)
        fun setCounterVisible(visible: Boolean)
        fun setCounterCount(count: Int)
        fun setAlbumSpinnerVisible(visible: Boolean)

        /** Opens the preview at an adapter position (the header counted). */
        fun showPreview(position: Int)

        fun openCapture(isImage: Boolean)
    }

    interface GalleryContractPresenter {
        /**
         * GalleryPresenter returns itself, so the adapter reads and toggles the same selection the
         * presenter later delivers.
         */
        fun getAttachmentSource(): AttachmentSource2
        fun selectAlbum(album: AlbumEntry, position: Int)
        fun onTakePhoto()
        fun onCounterClick()
        fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
        /**
         * GalleryPresenter calls this again with null once the permission is granted, so it must
         * handle being run more than once.
         */
        fun onStart(args: Bundle?)
        fun onResume()
        fun onStop()
    }
}
