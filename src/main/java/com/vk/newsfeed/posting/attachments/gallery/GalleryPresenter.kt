/*
 * Implements the gallery presenter and the selection source in one object, so the adapter's
 * toggles and the counter button's delivery use the same list. onStart gates everything on storage
 * permission; without it, a rationale view with a grant button is shown. With permission, the
 * albums are loaded once, and onAlbums picks an album and pushes its entries to the view. Results
 * leave two ways: onCounterClick sends the picked paths, and onActivityResult sends a single file
 * from the image picker or the camera.
 */
package com.vk.newsfeed.posting.attachments.gallery

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.FrameLayout
import com.vk.attachpicker.AttachActivity
import com.vk.attachpicker.AttachmentSource2
import com.vk.attachpicker.widget.AttachCountListener
import com.vk.core.files.CameraFileHelper
import com.vk.mediastore.AlbumEntry
import com.vk.mediastore.MediaStoreEntry
import com.vk.mediastore.MediaStoreUtils
import com.vk.permission.PermissionHelper
import com.vk.permission.PermissionRationaleView
import com.renrero.next.R
import java.io.File
import java.util.ArrayList

/**
 * Loads the device's photos by album once the gallery may read them (asking for that first), keeps
 * the photos picked in the order they were picked, and hands them, or a photo taken or chosen
 * elsewhere, to the screen as the picker's result.
 */
class GalleryPresenter(private val view: GalleryContract.GalleryContractView) : GalleryContract.GalleryContractPresenter,
        GalleryAdapter.GalleryAdapterListener, AttachCountListener, AttachmentSource2 {

    /**
     * The list keeps pick order, and an entry's badge is its index plus one.
     */
    private val selected = ArrayList<MediaStoreEntry>()
    private var albumPosition = 0
    private var loaded = false

    override fun getAttachmentSource(): AttachmentSource2 = this

    /**
     * indexOf gives -1 for an unpicked entry, so this returns 0 for it, 1 for the first pick, and
     * so on.
     */
    override fun getSelectionNumber(entry: MediaStoreEntry) = selected.indexOf(entry) + 1

    override fun toggleSelection(entry: MediaStoreEntry) {
        // remove returns false when the entry was not picked, so one call both adds and takes out.
        // For example, picking A, then B, then A again leaves [B].
        if (!selected.remove(entry)) selected.add(entry)
    }

    /**
     * This is the live list, not a copy; the adapter reads its size right after each toggle.
     */
    override fun getSelectedEntries(): List<MediaStoreEntry> = selected

    override fun onStart(args: Bundle?) {
        val layout = view.getPermissionLayout()
        if (!PermissionHelper.hasPermissions(layout.context, PermissionHelper.storagePermissions)) {
            showPermission(layout)
            return
        }
        view.setPermissionVisible(false)
        // Once the albums have come in, loaded stops a later onStart, such as the one after a
        // permission grant, from loading them again.
        if (!loaded) {
            view.setProgressVisible(true)
            MediaStoreUtils.loadAll(222, layout.context.getString(R.string.all_photos)) { albums -> onAlbums(albums) }
        }
    }

    private fun showPermission(layout: FrameLayout) {
        view.setPermissionVisible(true)
        view.setRecyclerVisible(false)
        // A layout that already has a child keeps it, so repeated onStart calls never stack
        // rationale views.
        if (layout.childCount > 0) return
        val rationale = PermissionRationaleView(layout.context)
        rationale.setMessageTextResId(R.string.permissions_attach_gallery)
        rationale.setGrantAccessAction {
            PermissionHelper.requestPermissionsWithCallbacks(layout.context as? Activity, PermissionHelper.storagePermissions,
                    R.string.permissions_attach_gallery, R.string.permissions_attach_gallery, { onStart(null) })
        }
        layout.addView(rationale)
    }

    private fun onAlbums(albums: List<AlbumEntry>) {
        loaded = true
        view.setProgressVisible(false)
        view.setRecyclerVisible(true)
        view.setAlbumItems(albums)
        view.setAlbumSpinnerVisible(albums.size > 1)
        // With no albums, the view still gets an empty list with the header flag set, along with
        // the no-images notice.
        if (albums.isEmpty()) {
            view.setMediaEntries(emptyList(), true)
            view.setNoImagesVisible(true)
            return
        }
        // Clamps the remembered album to the new list; for example, position 3 with two albums
        // becomes 1.
        albumPosition = Math.min(albumPosition, albums.size - 1)
        view.setAlbumSelection(albumPosition)
        selectAlbum(albums[albumPosition], albumPosition)
    }

    /** The first album (all photos) starts with the camera buttons. */
    override fun selectAlbum(album: AlbumEntry, position: Int) {
        albumPosition = position
        view.setMediaEntries(album.entries, position == 0)
        view.setNoImagesVisible(album.count == 0)
    }

    override fun onResume() {
        view.refreshGallery()
    }

    override fun onStop() {}

    override fun onTakePhoto() = view.openCapture(true)

    override fun onPhotoClick() = view.openCapture(true)

    override fun onVideoClick() = view.openCapture(false)

    override fun onItemLongClick(position: Int) = view.showPreview(position)

    override fun onAttachCountChanged(count: Int) {
        // The counter button shows only while at least one entry is picked.
        view.setCounterVisible(count > 0)
        view.setCounterCount(count)
        view.refreshGallery()
    }

    override fun onCounterClick() {
        // With nothing picked, the tap does nothing; otherwise the paths go out in pick order.
        if (selected.isNotEmpty()) view.deliverIntent(AttachActivity.resultOf(selected.map { it.path }))
    }

    /** A photo chosen in the image picker (10, 11) or taken by a camera app comes back as the result. */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // A cancelled or failed result is ignored.
        if (resultCode != Activity.RESULT_OK) return
        val file = when (requestCode) {
            10, 11 -> data?.getStringExtra("file")?.let { File(it) }
            // A camera capture's output file is added to the device's gallery before it is
            // delivered.
            CameraFileHelper.REQUEST_CAPTURE_PHOTO, CameraFileHelper.REQUEST_CAPTURE_VIDEO -> CameraFileHelper.getCaptureOutput()?.also {
                CameraFileHelper.addToGallery(view.getPermissionLayout().context, it, null)
            }
            else -> null
        } ?: return
        view.deliverIntent(AttachActivity.resultOf(listOf(Uri.fromFile(file))))
    }
}
