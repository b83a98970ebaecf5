package com.vk.newsfeed.holders

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.renrero.next.R

/**
 * The row above the suggestions that asks for the contacts (to find the user's acquaintances), or
 * says they are already found once the permission is given.
 */
class PlaceholderHolder(parent: ViewGroup) : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.newsfeed_contacts_placeholder, parent, false)) {
    val requestButton: View = itemView.findViewById<View>(R.id.newsfeed_contacts_request)
    val grantedView: View = itemView.findViewById<View>(R.id.newsfeed_contacts_granted)
}
