package com.vk.im.ui.components.msg_search.vc

import android.support.v7.widget.RecyclerView
import android.view.View

/**
 * The row over results from the cache: no connection; a tap asks the server again
 */
class OfflineViewHolder(view: View) : RecyclerView.ViewHolder(view)
