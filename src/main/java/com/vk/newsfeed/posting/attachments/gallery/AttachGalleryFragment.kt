/*
 * Shows a three-column grid of media store entries with an album spinner and acts as the view for
 * a GalleryPresenter, which is built in onCreate with this fragment passed to it. Lifecycle
 * callbacks, clicks and activity results go to the presenter. The presenter answers through the
 * view methods, which toggle the progress, permission, empty and counter views and push album and
 * entry lists. showPreview opens a dialog hosting a PreviewController, which calls back into
 * getPreviewItem and updateSelection to find thumbnails on screen. Final intents go to the hosting
 * activity through AttachResulter.
 */
package com.vk.newsfeed.posting.attachments.gallery

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.provider.MediaStore
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.FrameLayout
import android.widget.Spinner
import android.widget.TextView
import com.vk.attachpicker.AttachResulter
import com.vk.attachpicker.crop.PreviewController
import com.vk.attachpicker.crop.PreviewController.PreviewItem
import com.vk.attachpicker.crop.PreviewController.PreviewListener
import com.vk.attachpicker.widget.AttachCountListener
import com.vk.attachpicker.widget.GalleryItemView
import com.vk.attachpicker.widget.GridSpacingItemDecoration
import com.vk.core.storage.AppStorage
import com.vk.core.files.CameraFileHelper
import com.vk.core.fragments.BaseFragment
import com.vk.core.simplescreen.SimpleScreenDialog
import com.vk.core.util.Screen
import com.vk.core.util.Throttler
import com.vk.extensions.setVisible
import com.vk.mediastore.AlbumEntry
import com.vk.mediastore.MediaStoreEntry
import com.renrero.next.ImagePickerActivity
import com.renrero.next.R
import com.renrero.next.utils.L
import java.util.ArrayList

class AttachGalleryFragment : BaseFragment(), View.OnClickListener, PreviewListener,
        GalleryContract.GalleryContractView {

    companion object {

        private const val TAG = "AttachGalleryFragment"
    }

    private var albumAdapter: AttachGalleryAlbumsAdapter? = null
    private var galleryAdapter: GalleryAdapter? = null
    private var titleView: TextView? = null
    private var counterView: CancelableAttachCounterView? = null
    private var permissionLayout: FrameLayout? = null
    private var recyclerView: RecyclerView? = null
    private var albumSpinner: Spinner? = null
    private var progressView: View? = null
    private var noImagesView: View? = null
    private var itemDecoration: RecyclerView.ItemDecoration? = null

    var presenter: GalleryContract.GalleryContractPresenter? = null
        private set
    private var simpleDialog: SimpleScreenDialog? = null
    private var previewController: PreviewController? = null
    private var gridLayoutManager: GridLayoutManager? = null
    /**
     * onClick drops any click for which tryThrottle returns true.
     */
    private val clickThrottle = Throttler(1000L)
    /**
     * Kept as a field so onViewCreated attaches the same listener instance every time the view is
     * rebuilt.
     */
    private val spinnerListener = AlbumSpinnerListener()

    private inner class AlbumSpinnerListener : AdapterView.OnItemSelectedListener {

        override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
            // Spinner also fires this for selections made in code through setAlbumSelection when
            // the position changes, so the presenter is told about those too.
            presenter?.selectAlbum(albumAdapter?.getItem(position) as AlbumEntry, position)
        }

        override fun onNothingSelected(parent: AdapterView<*>?) {}
    }

    private val attachResulter: AttachResulter
        get() {
            // The hosting activity must implement AttachResulter, or this cast throws
            // ClassCastException.
            return activity as AttachResulter
        }

    override fun getPermissionLayout(): FrameLayout {
        // Only valid between onViewCreated and onDestroyView; outside that window the field is
        // null and the cast throws.
        return permissionLayout as FrameLayout
    }

    /**
     * Maps an entry index to a visible RecyclerView child. It adds the header count and subtracts
     * the first visible adapter position. For example, with a header, entry 5 and first visible
     * position 3, the child index is 5 - (3 - 1) = 3.
     */
    override fun getPreviewItem(position: Int): PreviewItem? {
        val firstPosition = gridLayoutManager?.findFirstVisibleItemPosition() ?: 0
        val index = position -
                (firstPosition - (galleryAdapter?.getHeaderCount() ?: 0))

        // Entries scrolled off screen have no child view, so the caller gets null instead of a
        // thumbnail.
        if (index < 0 || index >= (recyclerView?.childCount ?: 0)) {
            L.e(TAG, "Unable to getTexture imageView for desired position, because it's not being displayed on screen.")
            return null
        }
        val imageView = recyclerView?.getChildAt(index) as GalleryItemView? ?: return null

        val item = PreviewItem()
        item.imageView = imageView
        item.view = imageView
        item.container = recyclerView
        item.entry = imageView.storeEntry
        // Without a known size, width and height keep the PreviewItem defaults.
        if (imageView.hasSize()) {
            item.width = imageView.imageWidth
            item.height = imageView.imageHeight
        }
        return item
    }

    /**
     * Makes the previously hidden thumbnail visible again and hides the one at lastHidden. When
     * prevHidden is -1, nothing is changed at all, and that includes lastHidden.
     */
    override fun updateSelection(prevHidden: Int, lastHidden: Int) {
        if (prevHidden == -1)
            return

        getPreviewItem(prevHidden)?.view?.visibility = View.VISIBLE
        getPreviewItem(lastHidden)?.view?.visibility = View.INVISIBLE
    }

    override fun deliverIntent(data: Intent) {
        attachResulter.deliverIntent(data)
    }

    override fun setAlbumItems(list: List<AlbumEntry>) {
        albumAdapter?.setItems(list)
    }

    override fun setMediaEntries(entries: List<MediaStoreEntry>, hasHeader: Boolean) {
        // The old decoration is removed first; otherwise each call would stack another spacing
        // decoration on the grid.
        if (itemDecoration != null) {
            recyclerView?.removeItemDecoration(itemDecoration ?: throw NullPointerException())
            itemDecoration = null
        }
        // The value 3 matches the grid span count, and the third argument is 1 only when a header
        // row is shown.
        itemDecoration = GridSpacingItemDecoration(Screen.dp(4), 3, if (hasHeader) 1 else 0, 0, false)
        recyclerView?.addItemDecoration(itemDecoration ?: throw NullPointerException())

        galleryAdapter?.setShowHeader(hasHeader)
        galleryAdapter?.setItems(entries)
        // A new entry list always starts at the top.
        recyclerView?.scrollToPosition(0)
    }

    override fun postDelayedAction(action: () -> Unit, delay: Long) {
        // Does nothing once the view is destroyed, because recyclerView is then null.
        recyclerView?.postDelayed(action, delay)
    }

    override fun setProgressVisible(visible: Boolean) {
        progressView?.setVisible(visible)
    }

    override fun refreshGallery() {
        galleryAdapter?.notifyDataSetChanged()
    }

    override fun setRecyclerVisible(visible: Boolean) {
        recyclerView?.setVisible(visible)
    }

    /**
     * Uses request code 11, while openCapture uses 10 for images, so the presenter can tell the
     * results apart in onActivityResult.
     */
    override fun openImagePicker() {
        val intent = Intent(activity, ImagePickerActivity::class.java)
        intent.putExtra("type", 2)
        startActivityForResult(intent, 11)
    }

    override fun setNoImagesVisible(visible: Boolean) {
        noImagesView?.setVisible(visible)
    }

    override fun setAlbumSelection(position: Int) {
        albumSpinner?.setSelection(position)
    }

    override fun setPermissionVisible(visible: Boolean) {
        permissionLayout?.setVisible(visible)
    }

    override fun setCounterVisible(visible: Boolean) {
        counterView?.setVisible(visible)
    }

    override fun setCounterCount(count: Int) {
        counterView?.setCount(count)
    }

    override fun setAlbumSpinnerVisible(visible: Boolean) {
        albumSpinner?.setVisible(visible)
        // The spinner and the plain title are shown alternately, never together.
        titleView?.setVisible(!visible)
    }

    /**
     * position is an adapter position; the header is subtracted to get the entry index. For
     * example, with a header, position 1 becomes entry 0, while position 0 (the header) gives -1
     * and returns.
     */
    override fun showPreview(position: Int) {
        val curPosition = position - (galleryAdapter?.getHeaderCount() ?: 0)
        val entriesCount = (galleryAdapter?.getItemCount() ?: 0) - (galleryAdapter?.getHeaderCount() ?: 0)

        if (curPosition < 0 || entriesCount <= curPosition) {
            return
        }

        val entry = galleryAdapter?.getEntry(curPosition)

        // Missing or corrupted entries open no preview.
        if (entry == null || entry.corrupted) {
            return
        }

        // The dialog is created once and reused. Without an Activity, the method returns before
        // showing anything.
        if (simpleDialog == null) {
            simpleDialog = SimpleScreenDialog(activity as? Activity ?: return)
        }

        // Prevents opening a second preview while one is already displayed.
        if ((simpleDialog?.isShowing ?: false)) return

        simpleDialog?.show()

        // The controller gets the whole entry list plus the start index, and this fragment as
        // PreviewListener. The flag arguments are passed exactly as shown.
        val controller = PreviewController(galleryAdapter?.getMediaEntries() ?: ArrayList(),
                curPosition,
                presenter?.getAttachmentSource(),
                this,
                false,
                false,
                false,
                0L,
                false,
                false)
        controller.setCloseable(false)
        controller.setAttachResulter(attachResulter)
        simpleDialog?.setContent(controller)
        controller.start()

        // Kept only until onDestroyView clears it.
        previewController = controller
    }

    /**
     * Images go through ImagePickerActivity. Video uses the system capture intent, and only when
     * some installed activity resolves it; otherwise nothing happens.
     */
    override fun openCapture(isImage: Boolean) {
        if (isImage) {
            val intent = Intent(activity, ImagePickerActivity::class.java)
            intent.putExtra("type", 0)
            startActivityForResult(intent, 10)
            return
        }
        val intent = Intent(MediaStore.ACTION_VIDEO_CAPTURE)
        val activity = activity

        if (activity != null) {
            val packageManager = activity.packageManager
            if (packageManager != null) {

                if (intent.resolveActivity(packageManager) != null) {

                    val pair = CameraFileHelper.createCaptureOutput(true)

                    // The capture app writes the video to the file whose URI comes from the second
                    // element of the pair.
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, AppStorage.getFileUri(pair.second) as Parcelable)

                    // The request code comes from the same pair; if it is null, no activity is
                    // started.
                    val requestCode = pair.first ?: return
                    startActivityForResult(intent, requestCode)
                }
            }
        }
    }

    /**
     * Every result, including cancelled ones, is passed on; the presenter has to check resultCode
     * itself.
     */
    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        presenter?.onActivityResult(requestCode, resultCode, data)
    }

    override fun onClick(view: View?) {
        if (clickThrottle.tryThrottle()) return

        // A click whose view is null is ignored; the close button finishes the hosting activity
        // rather than just this fragment.
        when (view?.id ?: return) {
            R.id.attach_gallery_take_photo -> presenter?.onTakePhoto()
            R.id.attach_gallery_counter_view -> presenter?.onCounterClick()
            R.id.attach_gallery_close_button -> activity?.finish()
        }
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        albumAdapter = AttachGalleryAlbumsAdapter()
        // The presenter must exist before the adapter, which takes its attachment source and uses
        // it as both adapter listener and count listener. The casts throw if the presenter lacks
        // either interface.
        presenter = GalleryPresenter(this)
        galleryAdapter = GalleryAdapter(
                presenter!!.getAttachmentSource(),
                presenter!! as GalleryAdapter.GalleryAdapterListener,
                3, presenter as AttachCountListener)
    }

    override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_attach_gallery, parent, false)
    }

    /**
     * Only view references are cleared. The adapters and presenter from onCreate survive and are
     * reattached when the view is rebuilt.
     */
    override fun onDestroyView() {
        titleView = null
        counterView = null
        permissionLayout = null
        noImagesView = null
        progressView = null
        recyclerView = null
        previewController = null
        albumSpinner = null
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        presenter?.onResume()
    }

    override fun onStart() {
        super.onStart()
        // The fragment arguments are handed over on every start, not just the first one.
        presenter?.onStart(arguments)
    }

    override fun onStop() {
        // The presenter is stopped before the superclass handles onStop.
        presenter?.onStop()
        super.onStop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        titleView = view.findViewById(R.id.attach_gallery_title_text)
        albumSpinner = view.findViewById(R.id.attach_gallery_album_spinner)
        // The adapter is set before the listener, so the listener is in place for any selection
        // made afterwards.
        albumSpinner?.adapter = albumAdapter
        albumSpinner?.setOnItemSelectedListener(spinnerListener)

        view.findViewById<View>(R.id.attach_gallery_take_photo)?.setOnClickListener(this)
        view.findViewById<View>(R.id.attach_gallery_close_button)?.setOnClickListener(this)

        progressView = view.findViewById(R.id.attach_gallery_progress_view)
        noImagesView = view.findViewById(R.id.attach_gallery_no_images_layout)
        permissionLayout = view.findViewById(R.id.attach_gallery_permission_layout)

        counterView = view.findViewById(R.id.attach_gallery_counter_view)
        counterView?.setOnClickListener(this)

        gridLayoutManager = GridLayoutManager(activity, 3)
        // The header item spans the whole row
        gridLayoutManager?.setSpanSizeLookup(
                object : GridLayoutManager.SpanSizeLookup() {
                    override fun getSpanSize(position: Int): Int {
                        // The header flag is read on every lookup, so a header change made in
                        // setMediaEntries applies at the next layout.
                        return if (position == 0 && galleryAdapter?.hasHeader() == true) 3 else 1
                    }
                })

        recyclerView = view.findViewById(R.id.attach_gallery_recycler_view)
        // The adapter created in onCreate is attached here, so an existing entry list reappears
        // after the view is recreated.
        recyclerView?.adapter = galleryAdapter
        recyclerView?.setHasFixedSize(true)
        recyclerView?.layoutManager = gridLayoutManager
    }
}
