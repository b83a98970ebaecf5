package com.vk.newsfeed.holders.attachments

import android.view.View
import android.view.ViewGroup
import com.vk.dto.newsfeed.entries.NewsEntry
import com.renrero.next.R
import com.renrero.next.attachments.AudioAttachment
import com.renrero.next.audio.AudioFacade
import com.renrero.next.audio.player.PlayerRefer

/**
 * A track attached to a comment or post: its title and artist on the common row. A tap plays it,
 * with the other tracks of the post as its queue, or pauses the track already playing.
 */
class AudioAttachmentHolder(parent: ViewGroup) : CommonAttachHolder(parent) {

    override fun bind(item: NewsEntry?) {
        val attachment = attachment as? AudioAttachment ?: return
        icon.setImageResource(R.drawable.ic_attachment_audio_play)
        title.text = attachment.track.title
        subtitle.text = attachment.track.artist
    }

    override fun onClick(v: View) {
        val attachment = attachment as? AudioAttachment ?: return
        val track = attachment.track
        if (AudioFacade.isCurrentTrack(track.ownerId, track.id)) {
            AudioFacade.togglePlayPause()
        } else {
            val playlist = attachment.playlist
            if (playlist != null && playlist.contains(track)) {
                AudioFacade.playTracks(playlist, attachment.playlistIndex, PlayerRefer.DEFAULT, false)
            } else {
                AudioFacade.play(track, PlayerRefer.DEFAULT, false)
            }
        }
    }
}
