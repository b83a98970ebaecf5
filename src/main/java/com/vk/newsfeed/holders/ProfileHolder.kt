package com.vk.newsfeed.holders

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.vk.imageloader.view.VKImageView
import com.renrero.next.R
import com.renrero.next.UserProfile
import com.vk.profile.ui.ProfileActivities

/**
 * A suggested person: photo and name (a tap opens the page), a button that follows or unfollows
 * them as their subscription status says, and one that hides the suggestion.
 */
class ProfileHolder(parent: ViewGroup) : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.newsfeed_profile_item, parent, false)) {

    private val photo: VKImageView = itemView.findViewById(R.id.photo)
    private val name: TextView = itemView.findViewById(R.id.title)
    val subscribeButton: TextView = itemView.findViewById(R.id.subscribe)
    val removeButton: View = itemView.findViewById<View>(R.id.action)

    lateinit var item: UserProfile
        private set
    private var ref: String? = null

    init {
        itemView.setOnClickListener { ProfileActivities.ProfileBuilder(item.uid).setReferrer(ref).open(itemView.context) }
    }

    fun bind(item: UserProfile, ref: String?) {
        this.item = item
        this.ref = ref
        rebind()
    }

    /** Shows the item's state again: 0 not followed, 1 followed, 2 and -2 a change on its way. */
    fun rebind() {
        photo.load(item.photo)
        name.text = item.fullName
        subscribeButton.isEnabled = item.subscriptionStatus != 2 && item.subscriptionStatus != -2
        subscribeButton.setText(if (item.subscriptionStatus == 0 || item.subscriptionStatus == -2) R.string.newsfeed_profile_follow else R.string.newsfeed_profile_following)
    }
}
