package com.vk.music.playlist

import android.content.Context
import android.os.Bundle
import com.renrero.next.fragments.MusicFragment
import com.vk.navigation.NavigationBuilder

/** The music screens an empty playlists list sends the user to. */
internal enum class Navigator {
    /** The music screen on its recommendations tab. */
    DESTINATION_AUDIO_RECOMMENDATIONS;

    fun open(context: Context) {
        NavigationBuilder(MusicFragment::class.java, Bundle().apply { putInt(MusicFragment.ARG_SECTION, 1) }).start(context)
    }
}
