/*
 * Shows an owner's photos as a horizontal strip of fixed-height cells and opens them in a
 * full-screen PhotoViewer. Pages come from the inherited preloader, and the two nested subclasses
 * differ only in their request: all of the owner's photos, or the photos of the profile's main
 * album. onAppendItems drops hidden photos from displayItems but forwards whole pages to an open
 * viewer, so the viewer and generateThumbRect index photos by preloader.getData(), not by display
 * position. currentViewer is set when a cell opens the viewer and cleared in onViewerClosed, which
 * keeps a second viewer from opening.
 */
package com.vk.profile.adapter.media

import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.os.Handler
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import com.facebook.drawee.drawable.ScalingUtils
import com.vk.api.base.ApiCallback
import com.vk.core.util.ContextUtils
import com.vk.core.util.Screen
import com.vk.dto.photo.Photo
import com.vk.im.api.exceptions.VKApiExecutionException
import com.vk.imageloader.view.VKImageView
import com.vk.profile.presenter.BaseProfilePresenter
import com.renrero.next.PhotoViewer
import com.renrero.next.R
import com.renrero.next.api.ExtendedUserProfile
import com.renrero.next.api.photos.GetAlbumPhotos
import com.renrero.next.api.photos.GetPhotos
import com.renrero.next.data.VKList
import com.renrero.next.ui.adapters.ItemListAdapter
import com.renrero.next.ui.holder.BaseViewHolder
import me.brasavel.appkit.c.ViewHelper
import me.brasavel.appkit.views.UsableRecyclerView

abstract class PhotoFeedAdapter(protected val currentProfile: ExtendedUserProfile,
                                private val listView: UsableRecyclerView) : ItemListAdapter<Photo>(currentProfile.photos, listView, 50), PhotoViewer.PhotoViewerListener {
    /**
     * Non-null while a viewer opened by this adapter is showing; it receives newly loaded pages in
     * onAppendItems.
     */
    protected var currentViewer: PhotoViewer? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return object : PhotoFeedViewHolder(parent) {
            override fun onClick() {
                val viewer = currentViewer
                // A tap while a viewer is already open does nothing.
                if (viewer != null) {
                    return
                }
                val activity = ContextUtils.getActivity(itemView.context)
                if (activity != null) {
                    val photos = preloader.getData()
                    // The index is looked up in preloader.getData(), the same list passed to the viewer,
                    // and not in displayItems, which leaves out hidden photos.
                    val pos = preloader.getData().indexOf(this.item)
                    val photoViewer = PhotoViewer(activity, photos, pos, this@PhotoFeedAdapter)
                    this@PhotoFeedAdapter.currentViewer = photoViewer
                    val album = currentProfile.mainAlbum
                    // Without a main album, the title falls back to the all-photos string and the
                    // total falls back to the profile's photos counter.
                    photoViewer.setTitle(if (album != null) album.title else getString(R.string.all_photos))
                    photoViewer.setTotalCount(if (album != null) album.size else currentProfile.getCounter("photos"))
                    photoViewer.show()
                }
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as PhotoFeedViewHolder).bindItem(displayItems[position])
    }

    override fun getImageCountForItem(position: Int): Int {
        return 1
    }

    override fun getImageURL(index: Int, avatarSize: Int): String {
        val photo = displayItems[index]
        val density = Screen.density()
        // The first check is implied by the second, so 200 is chosen only above density 2. Density
        // 3 gives 200; density 2 gives 130.
        val photoSize = if (density > 1.0f && Screen.density() > 2.0f) 200 else 130
        return photo.getImageByWidth(photoSize).getUrl()
    }

    override fun getTitle(index: Int): String {
        return ""
    }

    override fun generateThumbRect(photoIndex: Int, out: Rect, clipOut: Rect) {
        if(listView == null){ return }
        val vRect = Rect()
        listView.getLocalVisibleRect(vRect)
        // selectorH is the part of the list's height that is not visible on screen.
        val selectorH = listView.height - vRect.height()
        for (i in 0 until listView.childCount) {
            val v = listView.getChildAt(i)
            val vh = listView.getChildViewHolder(v)
            if (vh is PhotoFeedViewHolder) {
                // Cells are matched by their index in preloader.getData(), so photoIndex uses the same
                // numbering as pos in onClick.
                if (preloader.getData().indexOf(vh.item as Photo) != photoIndex) continue
                val rvLoc = intArrayOf(0, 0)
                v.getLocationInWindow(rvLoc)
                val loc = rvLoc
                // out is set to the cell's rectangle in window coordinates; clipOut then gets how
                // much of that cell lies above or below the visible part of the list.
                out[loc[0], loc[1], loc[0] + v.width] = loc[1] + v.height
                val relPos = ViewHelper.getViewOffset(v, listView)
                // A cell scrolled partly above the top of the list is clipped by the amount it
                // sticks out.
                if (relPos.y < 0)
                    clipOut.top = -relPos.y
                // Example: a 300px list with 250px visible gives selectorH 50. A cell at y 220
                // with height 112 ends at 332, past 250, so clipOut.bottom is 220 + 112 - 300 + 50
                // = 82.
                if (relPos.y + v.height > listView.height - selectorH)
                    clipOut.bottom = relPos.y + v.height - listView.height + selectorH
                // Only the first matching cell is used; if none is on screen, out and clipOut stay
                // untouched.
                return
            }
        }
    }


    override fun canLoadMore(): Boolean {
        return preloader.isMoreAvailable()
    }


    override fun onViewerOpened() {
    }

    override fun onViewerClosed() {
        currentViewer = null
    }

    override fun loadMore() {
        preloader.onScrolledToLastItem()
    }

    override fun onAppendItems(list: List<Photo>) {
        for (photo in list) {
            // Hidden photos never reach displayItems, so the strip can be shorter than
            // preloader.getData().
            if (!photo.hidden) {
                displayItems.add(photo)
            }
        }
        if (currentViewer != null)
            // The open viewer receives the whole page, hidden photos included, just as it was
            // opened with the unfiltered preloader.getData().
            currentViewer!!.setPhotos(list)
        if (displayItems.size == 0)
            // When every photo loaded so far is hidden, the next page is requested from a task
            // posted to the main thread.
            Handler(Looper.getMainLooper()).post { loadMore() }
    }

    abstract inner class PhotoFeedViewHolder constructor(parent: ViewGroup)
        : BaseViewHolder<Any>(VKImageView(parent.context)), UsableRecyclerView.Clickable {
        private val cellSize = ViewHelper.dp(112f)

        override fun bind(item1: Any?) {
            val ph = (item1 as Photo).getImageByWidth(130)
            val image = itemView as VKImageView
            if (ph.getWidth() != 0 && ph.getHeight() != 0) {
                // Cell height is fixed at cellSize, and the width follows the aspect ratio of the
                // 130px image, capped at 1.5. A 200x100 image gives 1.5 x cellSize; a 100x200
                // image gives 0.5 x cellSize.
                itemView.layoutParams = RecyclerView.LayoutParams(Math.round(cellSize * Math.min(ph.getWidth().toFloat() / ph.getHeight(), 1.5f)), cellSize)
            } else {
                // Without known dimensions the cell falls back to a ratio of 1.25.
                itemView.layoutParams = RecyclerView.LayoutParams(Math.round(cellSize * 1.25f), cellSize)
            }
            image.load(ph.getUrl())
        }

        /**
         * Every cell crops to fill and shows a flat placeholder colour until the image arrives.
         */
        init {
            (itemView as VKImageView).setActualScaleType(ScalingUtils.ScaleType.CENTER_CROP)
            (itemView as VKImageView).setPlaceholderImage(ColorDrawable(resources.getColor(R.color.big_photo_placeholder)))
        }

    }

    class PhotoFeedProfileAdapter(private val presenter1: BaseProfilePresenter<*>, currentProfile: ExtendedUserProfile,
                                  view: UsableRecyclerView): PhotoFeedAdapter(currentProfile, view){
        override fun loadData(offset: Int, count: Int) {
            // finished stays true while the request runs and is reset by either callback; the
            // more-pages test matches the album subclass.
            finished = true
            GetPhotos(presenter1.ownerId, offset, count).buildCall(object : ApiCallback<Any> {
                override fun onError(e: VKApiExecutionException) {
                    finished = false
                }

                override fun onSuccess(result: Any) {
                    @Suppress("UNCHECKED_CAST")
                    result as VKList<Photo>
                    finished = false
                    preloader.onDataLoaded(result, result.getTotal() > preloader.getData().size + preloader.getPreloadedData().size + result.size)
                }
            }).execute()
        }
    }
    class PhotoFeedOwnerAdapter(private val presenter1: BaseProfilePresenter<*>, currentProfile: ExtendedUserProfile,
                                view: UsableRecyclerView): PhotoFeedAdapter(currentProfile, view){
        override fun loadData(offset: Int, count: Int) {
            finished = true
            // Loads from the profile's main album instead of from all of the owner's photos.
            GetAlbumPhotos(presenter1.ownerId, currentProfile.mainAlbum.id, offset, count).buildCall(object : ApiCallback<Any> {
                override fun onError(e: VKApiExecutionException) {
                    finished = false
                }

                override fun onSuccess(result: Any) {
                    @Suppress("UNCHECKED_CAST")
                    result as VKList<Photo>
                    finished = false
                    preloader.onDataLoaded(result, result.getTotal() > preloader.getData().size + preloader.getPreloadedData().size + result.size)
                }
            }).execute()
        }
    }
}
