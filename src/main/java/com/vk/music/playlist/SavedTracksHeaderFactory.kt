/*
 * Inflates the saved-tracks header and wires its button to the shared SavedTracksClickListener.
 * The label reads as "open" when BoomHelper.isInstalled returns true and as "install" otherwise,
 * and it is checked again each time a header is created.
 */
package com.vk.music.playlist

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.vk.music.utils.BoomHelper
import com.renrero.next.R
import com.renrero.next.functions.Callback2

class SavedTracksHeaderFactory : Callback2<View, ViewGroup> {

    override fun call(container: ViewGroup): View {
        val parent = container as ViewGroup
        val layoutInflater = LayoutInflater.from(parent.context)
        val view = layoutInflater.inflate(R.layout.saved_tracks_header, parent, false)
        val button = view.findViewById<TextView>(R.id.button)
        button.setOnClickListener(SavedTracksClickListener.instance)
        button.setText(if (BoomHelper.isInstalled()) R.string.music_saved_playlist_boom_open else R.string.music_saved_playlist_boom_install)
        return view
    }
}
