/*
 * Binds the current album's entries from a GalleryState into grid cells that show a thumbnail, a
 * video marker and a numbered selection checkbox. setState swaps the whole state and rebinds every
 * cell, and the inner view holder reads the adapter's state at bind time. Clicks on the image or
 * the checkbox only report the position to the SelectionListener; the adapter itself never changes
 * the state on a click.
 */
package com.vk.photogallery

import android.content.Context
import android.net.Uri
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.request.ImageRequestBuilder
import com.vk.core.view.CircleCheckbox
import com.vk.extensions.setClickActionSafe
import com.facebook.imagepipeline.common.ResizeOptions
import com.vk.imageloader.ImageLoaderManager
import com.renrero.next.R as ResourceIds

class GalleryAdapter internal constructor(
        private val context: Context,
        internal val accentColor: Int,
        internal val textColor: Int,
        internal val size: Int
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val inflater: LayoutInflater = LayoutInflater.from(context)
    /**
     * Replaced through setListener; until then clicks go to DefaultSelectionListener.
     */
    private var listener: SelectionListener = DefaultSelectionListener()
    var state: GalleryState = GalleryState()
        private set

    private val currentItems: List<PhotoGalleryEntry>
        get() = state.currentAlbum.entries

    init {
        // Item ids come from each entry's key, so keys must be unique within an album for stable
        // ids to hold.
        setHasStableIds(true)
    }

    fun setListener(listener: SelectionListener) {
        this.listener = listener
    }

    fun setState(state: GalleryState) {
        this.state = state
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = currentItems.size

    override fun getItemId(position: Int): Long = currentItems[position].key

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as ItemViewHolder).bind(position, listener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = inflater.inflate(ResourceIds.layout.lg_item_layout, parent, false)
        return ItemViewHolder(view)
    }

    inner class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val selector: CircleCheckbox = itemView.findViewById(ResourceIds.id.lg_selector)!!
        val image: SimpleDraweeView = itemView.findViewById(ResourceIds.id.lg_image)!!

        private val videoMarker: View = itemView.findViewById(ResourceIds.id.lg_video_marker)!!

        fun bind(position: Int, listener: SelectionListener) {
            val moduleEntry = currentItems[position]

            videoMarker.visibility = if (moduleEntry.isVideo) View.VISIBLE else View.INVISIBLE

            selector.setChecked(state.isSelected(position))
            selector.setAccentColor(accentColor)
            selector.setTextColor(textColor)

            // indexOfSelected is zero-based in the order of picking: if positions 5 and then 2
            // were selected, cell 5 shows "1" and cell 2 shows "2".
            if (state.isSelected(position)) {
                selector.text = (state.indexOfSelected(position) + 1).toString()
            } else {
                selector.text = ""
            }

            // The checkbox's checked state at the moment of the click is passed along with the
            // position.
            selector.setClickActionSafe { listener.onItemChecked(selector.isChecked, position) }

            // The same URI is requested twice, a low-resolution version at a quarter of size and
            // the main image at half, e.g. 60 and 120 pixel squares for size 240; the old
            // controller is handed over so a recycled cell can reuse it.
            image.controller = ImageLoaderManager.INSTANCE.draweeConfig.get().setOldController(image.controller)
                    .setLowResImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(moduleEntry.path))
                            .setResizeOptions(ResizeOptions.forSquareSize(size / 4)).build())
                    .setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(moduleEntry.path))
                            .setResizeOptions(ResizeOptions.forSquareSize(size / 2)).build())
                    .build()
            image.setClickActionSafe { listener.onItemClick(image, position) }
        }
    }

    interface SelectionListener {
        fun onItemClick(view: View, position: Int)
        fun onItemChecked(isChecked: Boolean, position: Int)
    }
}
