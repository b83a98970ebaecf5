package com.vk.newsfeed.holders.attachments

import android.view.View
import android.view.ViewGroup
import com.vk.dto.newsfeed.entries.NewsEntry
import com.vk.music.fragment.PlaylistFragment
import com.renrero.next.R
import com.renrero.next.attachments.AudioPlaylistAttachment

/**
 * A playlist or album attached to a post: its title and description on the common row; a tap
 * opens the playlist's screen.
 */
class AudioPlaylistAttachmentHolder(parent: ViewGroup) : CommonAttachHolder(parent) {

    override fun bind(item: NewsEntry?) {
        val attachment = attachment as? AudioPlaylistAttachment ?: return
        icon.setImageResource(R.drawable.ic_attachment_audio_play)
        title.text = attachment.playlist.title
        subtitle.text = attachment.playlist.description
    }

    override fun onClick(v: View) {
        val attachment = attachment as? AudioPlaylistAttachment ?: return
        PlaylistFragment.PlaylistFragmentBuilder(attachment.playlist, sourceTag).start(v.context)
    }
}
