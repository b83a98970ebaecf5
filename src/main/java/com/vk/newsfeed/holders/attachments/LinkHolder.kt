package com.vk.newsfeed.holders.attachments

import android.view.View
import android.view.ViewGroup
import com.vk.dto.newsfeed.entries.NewsEntry
import com.renrero.next.R
import com.renrero.next.attachments.AudioAttachment
import com.renrero.next.audio.AudioFacade
import com.renrero.next.audio.player.PlayerRefer

/**
 * An audio of a post (FeedItemBuilder's type 6): the track's title and artist. A tap plays the
 * post's audios from this one.
 */
class LinkHolder(parent: ViewGroup) : CommonAttachHolder(parent) {

    override fun bind(item: NewsEntry?) {
        val audio = attachment as? AudioAttachment ?: return
        icon.setImageResource(R.drawable.ic_song_24)
        title.text = audio.track.title
        subtitle.text = audio.track.artist
    }

    override fun onClick(v: View) {
        val audio = attachment as? AudioAttachment ?: return
        val playlist = audio.playlist
        if (playlist != null) {
            AudioFacade.playTracks(playlist, audio.playlistIndex, PlayerRefer.DEFAULT, false)
        } else {
            AudioFacade.play(audio.track, PlayerRefer.DEFAULT, false)
        }
    }
}
