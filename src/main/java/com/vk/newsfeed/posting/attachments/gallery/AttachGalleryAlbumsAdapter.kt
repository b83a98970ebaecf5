/*
 * Feeds album entries to an Android spinner: the closed spinner shows one album name, and the
 * dropdown rows show a cover thumbnail, a title and a photo count. setItems replaces the backing
 * list and notifies observers. Both view paths read items by index, so every position must be
 * below getCount. Each path takes the holder from a recycled view's tag when one is present,
 * otherwise it builds a new holder, then hands inflation and binding to AdapterViewHolder.getView.
 */
package com.vk.newsfeed.posting.attachments.gallery

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.FrameLayout
import android.widget.SpinnerAdapter
import android.widget.TextView
import com.vk.attachpicker.widget.AdapterViewHolder
import com.vk.core.util.AppContextHolder
import com.vk.extensions.setVisible
import com.vk.imageloader.ImageSize
import com.vk.imageloader.view.VKImageView
import com.vk.mediastore.AlbumEntry
import com.renrero.next.R

class AttachGalleryAlbumsAdapter : BaseAdapter(), SpinnerAdapter {

    /**
     * The adapter owns this list: setItems copies the entries in, so later changes to the caller's
     * list do not show up here until setItems is called again.
     */
    private val items : MutableList<AlbumEntry> = mutableListOf()

    fun setItems(items : List<AlbumEntry>) {
        this.items.clear()
        this.items.addAll(items)
        notifyDataSetChanged()
    }

    override fun getCount(): Int = items.size

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup?): View {
        var holder : DropDownViewHolder? = null
        // A non-null tag must be a DropDownViewHolder for this cast to succeed.
        if (convertView != null && convertView.tag != null) {
            holder = convertView.tag as DropDownViewHolder
        }
        if (holder == null) {
            holder = DropDownViewHolder(parent)
        }
        return holder.getView(AppContextHolder.context, convertView, position, 0, items[position])
    }

    override fun getItem(position: Int): Any = items[position]

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // The closed spinner shows the currently selected album when there is one.
        var pos = position
        // Example: with item 3 selected, a call for position 0 binds items[3]; a
        // selectedItemPosition of -1 (nothing selected) keeps the position passed in.
        if (parent is AdapterView<*>) {
            val spinnerPosition = parent.selectedItemPosition
            if (spinnerPosition >= 0) {
                pos = spinnerPosition
            }
        }
        var holder : DefaultHolder? = null
        if (convertView != null && convertView.tag != null) {
            holder = convertView.tag as DefaultHolder
        }
        if (holder == null) {
            holder = DefaultHolder(parent)
        }
        // Context is null when parent is null.
        return holder.getView(parent?.context, convertView, pos, 0, items[pos])
    }

    /**
     * Builds the closed-spinner row, which holds only the album title; parent is used for layout
     * params only, since attachToRoot is false.
     */
    class DefaultHolder(private val parent: ViewGroup?) : AdapterViewHolder() {

        private var titleText: TextView? = null

        private var view: View? = null

        override fun bindView(context: Context?, position: Int, type: Int, item: Any?) {
            bindText(item as AlbumEntry?)
        }

        override fun createView(context: Context): View {
            view = LayoutInflater.from(context).inflate(R.layout.holder_attach_spinner_item, parent, false)
            titleText = view!!.findViewById(R.id.attach_spinner_item_text)
            return view!!
        }

        private fun bindText(item: AlbumEntry?) {
            // A null item or null name leaves the text unchanged, so a recycled row keeps its old
            // title.
            item?.name?.apply {
                titleText?.text = this
            }
        }
    }

    class DropDownViewHolder(private val parent: ViewGroup?) : AdapterViewHolder() {

        private var view: View? = null
        private var image: VKImageView? = null
        private var titleText: TextView? = null
        private var amountText: TextView? = null

        override fun bindView(context: Context?, position: Int, type: Int, item: Any?) {
            // A null item returns early and leaves the row as it was bound before.
            val item = item as AlbumEntry? ?: return

            val cover = item.cover
            // Uses the placeholder drawable when there is no cover or the cover has no path.
            if (cover?.path == null) {
                image?.setImageResource(R.drawable.picker_ic_gallery_more_photos)
            } else {
                image?.load(item.cover.path, ImageSize.SMALL)
            }

            // An empty album centres its title with no bottom margin and hides the count. The
            // titleText layout params must be FrameLayout.LayoutParams for this cast to succeed.
            if (item.count == 0) {
                var params = titleText?.layoutParams as FrameLayout.LayoutParams
                params.bottomMargin = 0
                params.gravity = Gravity.CENTER_VERTICAL
                titleText?.layoutParams = params

                amountText?.setVisible(false)

            } else {
                var params = titleText?.layoutParams as FrameLayout.LayoutParams
                // Falls back to a margin of 0 when context is null; a count of 12 then shows the
                // text "12" under the bottom-aligned title.
                val hm = context?.resources?.getDimensionPixelSize(R.dimen.newsfeed_newpost_holder_attach_gallery_album_title_bottom_space)
                params.bottomMargin = hm ?: 0
                params.gravity = Gravity.BOTTOM
                titleText?.layoutParams = params

                amountText?.setVisible(true)
                amountText?.text = item.count.toString()
            }

            titleText?.text = item.name
        }

        /**
         * Looks up the child views once here, so bindView can reuse them through safe calls.
         */
        override fun createView(context: Context): View {
            view = LayoutInflater.from(context).inflate(R.layout.holder_attach_spinner_dropdown_gallery_item, parent, false)
            image = view!!.findViewById(R.id.holder_attach_gallery_album_image)
            titleText = view!!.findViewById(R.id.holder_attach_gallery_album_title_text)
            amountText = view!!.findViewById(R.id.holder_attach_gallery_album_amount_text)
            return view!!
        }

    }

}
