/*
 * A found dialog's row in the search results: bind writes the dialog's title, built from the
 * dialog and its members, into the row's title view.
 */
package com.vk.im.ui.components.msg_search.vc

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.vk.im.engine.models.MembersInfo
import com.vk.im.engine.models.dialogs.Dialog
import com.vk.im.ui.R
import com.vk.im.ui.formatters.DialogTitleFormatter

/**
 * A found dialog's row: its title
 */
class PeerViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    private val title: TextView = view.findViewById(R.id.vkim_peer_title)

    fun bind(dialog: Dialog, profiles: MembersInfo) {
        // A new formatter is made on each bind, and it is given the members in their simple form.
        title.text = DialogTitleFormatter().format(dialog, profiles.toSimpleInfo())
    }
}
