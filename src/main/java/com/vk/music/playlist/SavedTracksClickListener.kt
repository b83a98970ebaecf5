package com.vk.music.playlist

import android.view.View
import com.vk.music.utils.BoomHelper

/**
 * The saved tracks header's button: opens the companion music app, or where it is missing says so.
 */
class SavedTracksClickListener private constructor() : View.OnClickListener {

    override fun onClick(v: View) {
        BoomHelper.openBoom(v.context, BoomHelper.From.PLAYLIST)
    }

    companion object {
        val instance = SavedTracksClickListener()
    }
}
