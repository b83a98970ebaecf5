package com.vk.music.playlist

import android.view.View
import android.widget.AdapterView
import android.widget.Spinner

/**
 * The playlists screen's filter: choosing one loads the list again in its mode (the item's id).
 */
internal class FilterSpinnerListener(private val spinner: Spinner, private val view: PlaylistsView) : AdapterView.OnItemSelectedListener {

    override fun onItemSelected(parent: AdapterView<*>?, v: View?, position: Int, id: Long) {
        view.model.setMode(spinner.getItemIdAtPosition(position).toInt())
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {
    }
}
