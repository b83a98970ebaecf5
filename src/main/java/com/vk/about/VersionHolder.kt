/*
 * Header-row holder that fills the version label once, at construction, from a format string and
 * two fixed values.
 */
package com.vk.about

import android.view.View
import android.widget.TextView
import com.renrero.next.R

class VersionHolder(itemView: View) : AboutViewHolder(itemView) {
    init {
        val nameView: TextView = itemView.findViewById(R.id.version_name)
        nameView.text = itemView.context.getString(R.string.about_app_version, "5.18", "2734")
    }
}
