/*
 * Shows one app as a row in a profile info list. The item holds the app id, title, owner id and an
 * optional icon URL, and builds an AppViewHolder from profile_button_layout. On bind the holder
 * fills the title and either loads the icon URL or shows a placeholder. On click it opens a vk.com
 * app link built from the item's app id and owner id.
 */
package com.vk.profile.adapter.items

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.vk.common.links.LinkHandler
import com.vk.imageloader.view.VKImageView
import com.vk.profile.adapter.BaseInfoItem
import com.renrero.next.R
import com.renrero.next.ui.holder.BaseViewHolder
import me.brasavel.appkit.views.UsableRecyclerView

class AppItem(private val appId: Int, private val title: String, private val ownerId: Int) : BaseInfoItem() {

    private var imageUrl: String? = null

    override fun createHolder(parent: ViewGroup): BaseViewHolder<*> {
        // Inflating with a null root means the layout's own root layout params are not applied
        // here.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.profile_button_layout, null)
        return AppViewHolder(view)
    }

    override fun getLayoutType(): Int {
        return -22
    }

    /**
     * The URL may stay null; bind then falls back to the placeholder icon.
     */
    fun setImageUrl(imageUrl: String?) {
        this.imageUrl = imageUrl
    }

    fun getImageUrl() = imageUrl

    fun getAppId() = appId

    fun getTitle() = title

    fun getOwnerId() = ownerId

    /**
     * Inner class: appId and ownerId in onClick both come from the bound item.
     */
    private inner class AppViewHolder constructor(view: View) : BaseViewHolder<Any>(view), UsableRecyclerView.Clickable {

        private val title: TextView = view.findViewById(android.R.id.text1)!!
        private val icon: VKImageView = view.findViewById(R.id.iv_icon)!!

        init {
            // The placeholder background is set once per holder, so it stays behind every icon
            // this holder loads later.
            icon.setBackgroundResource(R.drawable.bg_community_app_placeholder)
        }

        override fun bind(item: Any?) {
            val item = item as AppItem

            title.text = item.getTitle()
            // A null or empty URL both take the placeholder branch, so nothing is requested from
            // the image loader.
            if (TextUtils.isEmpty(item.getImageUrl())) {
                icon.loadResource(R.drawable.ic_community_app_placeholder_24dp)
            } else {
                icon.load(item.getImageUrl())
            }
        }

        override fun onClick() {
            // For appId 123 and ownerId -45 the link ends in "app123_-45"; the underscore
            // separates the two ids.
            LinkHandler.open(itemView.context, "https://vk.com/app${(item as AppItem).getAppId()}_${(item as AppItem).getOwnerId()}")
        }

    }

}
