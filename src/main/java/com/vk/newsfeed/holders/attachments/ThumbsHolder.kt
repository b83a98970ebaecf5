/*
 * Shows a post's photo, album and market album attachments as a grid of thumbnails and opens the
 * matching screen when one is tapped. The attachment list comes either from an AttachmentListItem
 * in bindItem or from setAttachments, and updateThumbs passes a capped slice of it to the adapter
 * that feeds the ZhukovLayout. A tapped photo opens a PhotoViewer over all photo attachments, and
 * only one viewer is open at a time because the field is cleared on dismiss. The inner helper maps
 * viewer positions back to grid children for the open and close animation, and pages in more
 * photos for Photos and PhotoTags entries.
 */
package com.vk.newsfeed.holders.attachments

import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import com.vk.dto.common.Attachment
import com.vk.dto.newsfeed.entries.NewsEntry
import com.vk.dto.newsfeed.entries.PhotoTags
import com.vk.dto.newsfeed.entries.Photos
import com.vk.dto.newsfeed.entries.Post
import com.vk.dto.photo.Photo
import com.vk.dto.photo.PhotoAlbum
import com.vk.extensions.findViewNoClick
import com.vk.im.ui.views.image_zhukov.AvatarHelper
import com.vk.im.ui.views.image_zhukov.ZhukovLayout
import com.vk.newsfeed.adapters.ThumbsAdapter
import com.vk.newsfeed.holders.NewsEntryHolder
import com.vk.newsfeed.holders.zhukov.AttachmentClickHolder.OnAttachmentClickListener
import com.vk.newsfeed.items.AttachmentListItem
import com.renrero.next.PhotoViewer
import com.renrero.next.R
import com.renrero.next.api.photos.PhotosRequest
import com.renrero.next.attachments.AlbumAttachment
import com.renrero.next.attachments.MarketAlbumAttachment
import com.renrero.next.attachments.PhotoAttachment
import com.renrero.next.data.PostInteract
import com.renrero.next.fragments.market.MarketFragment
import com.renrero.next.fragments.photos.PhotoAlbumFragment
import com.renrero.next.ui.entries.AttachmentState
import com.renrero.next.utils.BundleUtils

class ThumbsHolder(parent: ViewGroup, pools: AvatarHelper) : NewsEntryHolder<NewsEntry>(R.layout.attach_thumbs, parent), OnAttachmentClickListener {

    private var attachments: MutableList<Attachment>? = null
    private val zhukovLayout: ZhukovLayout = itemView.findViewNoClick(R.id.zhukov)
    private val adapter = ThumbsAdapter(parent.context).apply {
        setClickListener(this@ThumbsHolder)
    }
    private var photoViewer: PhotoViewer? = null

    private val helper by lazy {
        PhotoViewerHelper()
    }

    init {
        zhukovLayout.setPools(pools)
        zhukovLayout.adapter = adapter
    }

    private fun updateThumbs(item: NewsEntry?) {
        // A Post shows up to 10 thumbnails and anything else up to 5; for example, 12 attachments
        // on a Post are cut to the first 10, and setAttachments always uses the limit of 5 because
        // it passes null.
        val limit = if (item is Post) 10 else 5
        adapter.items = attachments?.let { if (it.size > limit) it.subList(0, limit) else it }
        adapter.notifyDataChanged()
    }

    override fun onAttachmentClick(attachment: Attachment?) {
        if(attachment is AlbumAttachment){
            val album = PhotoAlbum().apply {
                title = attachment.title
                id = attachment.id
                ownerId = attachment.ownerId
                description = attachment.description
                thumbUrl = attachment.photo.getImageByWidth(130).url
            }
            PhotoAlbumFragment.PhotoAlbumFragmentBuilder(album).show(parent.context)
        } else if (attachment is PhotoAttachment) {
            // A tap is ignored while a viewer is already open; PhotoViewerHelper.onDismiss clears
            // the field so the next tap can open a new one.
            if (photoViewer == null) {
                val attachments = attachments
                if (attachments != null) {
                    val photos = ArrayList<Photo>()
                    var startPos = 0
                    // Albums are left out of the photo list. The start index is found by reference
                    // identity within that list, so for [photo A, album B, photo C] a tap on C
                    // gives photos [A, C] and startPos 1.
                    attachments.filter { it is PhotoAttachment && it !is AlbumAttachment }
                            .forEach {
                                if (attachment.photo === (it as PhotoAttachment).photo) {
                                    startPos = photos.size
                                }
                                photos.add(it.photo)
                            }
                    postInteract?.trackAction(PostInteract.Type.open_photo)
                    val activity = BundleUtils.getActivity(parent.context)
                    photoViewer = PhotoViewer(activity, photos, startPos, helper)
                    val item = item
                    // The total count lets the viewer know that more photos exist than are loaded;
                    // hasMore and loadMore use the same count.
                    if (item is Photos) photoViewer?.setTotalCount(item.count)
                    else if (item is PhotoTags) photoViewer?.setTotalCount(item.count)
                    photoViewer?.show()
                }
            }
        }
        else if(attachment is MarketAlbumAttachment){
            MarketFragment.AlbumFragmentBuilder(attachment.album.ownerId).setAlbumId(attachment.album.id).start(parent.context)
        }
    }

    override fun bindItem(item: AttachmentState) {
        if (item is AttachmentListItem) {
            // Only an AttachmentListItem replaces the stored list; other states keep whatever list
            // was stored before.
            attachments = item.attachments
        }
        super.bindItem(item)
    }

    override fun bind(item: NewsEntry?) {
        updateThumbs(item)
    }

    fun setAttachments(attachments: MutableList<Attachment>?) {
        this.attachments = attachments
        updateThumbs(null)
    }

    inner class PhotoViewerHelper : PhotoViewer.PhotoViewerBase() {
        private var loading: Boolean = false

        override fun onDismiss() {
            photoViewer = null
        }

        override fun onHidden() {

        }

        /**
         * The position is used directly as a child index of the grid, so it only resolves for
         * photos that have a thumbnail child; otherwise the rects are left untouched.
         */
        override fun calculateRects(position: Int, windowRect: Rect?, cutRect: Rect?) {
            val index = position
            val childView = zhukovLayout.getChildAt(index) ?: return
            val layout = childView.rootView.findViewById<View>(R.id.list) ?: return
            val rootVisibleFrame = Rect()
            layout.getLocalVisibleRect(rootVisibleFrame)
            // The height of the list that is scrolled out of view, added to the bottom cut below.
            val offset = layout.height - rootVisibleFrame.height()
            val location = intArrayOf(0, 0)
            childView.getLocationInWindow(location)
            windowRect?.set(location[0], location[1], location[0] + childView.width, location[1] + childView.height)

            val pos = me.brasavel.appkit.c.ViewHelper.getViewOffset(childView, layout)
            // The top is cut by how far the thumbnail sits above the list's top edge, and the
            // bottom by how far it extends past the list's bottom edge.
            if (pos.y < 0 && cutRect != null)
                cutRect.top = -pos.y
            if (pos.y + childView.height > layout.height && cutRect != null)
                cutRect.bottom = pos.y + childView.height - layout.height + offset
        }

        override fun loadMore() {
            // The flag stops a second request from starting while one is still running; both
            // callbacks reset it.
            if (loading) return
            val item = item
            val request = when (item) {
                is Photos -> PhotosRequest(item)
                is PhotoTags -> PhotosRequest(item)
                else -> null
            }
            if (request == null) {
                return
            }
            val attachments = attachments ?: return
            // A snapshot of the current photos is taken before the request, with null for
            // non-photo attachments, so duplicates can be detected when the response arrives.
            val photos = attachments.map {
                (it as? PhotoAttachment)?.photo
            }

            loading = true
            request.observe().subscribe({ newPhotos ->
                // Drop the photos that are already shown
                for (photo in photos) {
                    for (newPhoto in newPhotos) {
                        val oid = newPhoto.ownerId
                        // Photos match on owner id plus photo id. The break ends the inner scan
                        // right after removing, so the loop does not keep walking a list it has
                        // just changed.
                        if (photo != null && oid == photo.ownerId && newPhoto.id == photo.id) {
                            newPhotos.remove(newPhoto)
                            break
                        }
                    }
                }
                // The new photos are appended to the shared attachments list as well, which is
                // what hasMore compares against the total count.
                attachments.addAll(newPhotos.map {
                    PhotoAttachment(it)
                })
                photoViewer?.setPhotos(newPhotos)
                loading = false
            }, { _ ->
                loading = false
                // When the request fails, the viewer is closed rather than left waiting for
                // photos.
                photoViewer?.dismiss()
            })
        }

        override fun hasMore(): Boolean {
            val item = item
            val attachments = attachments
            if (item is Photos) {
                // A null list counts as 0. For example, a count of 25 with 10 attachments gives
                // true, and once 25 are loaded it gives false.
                return item.count != attachments?.size ?: 0
            } else if (item is PhotoTags) {
                return item.count != attachments?.size ?: 0
            }
            return false
        }
    }

}
