/*
 * Shows podcast episodes, one EpisodeHolder per row, with the play control forwarding to onPlay.
 * The presenter is read only in bind, for the player model's current track and playing flag, so a
 * row's label changes only when that row is bound again.
 */
package com.vk.music.podcasts.single.adapter

import android.view.ViewGroup
import android.widget.TextView
import com.vk.music.podcasts.single.PodcastContract.PodcastPresenter
import com.vk.music.ui.base.BaseHolder
import com.vk.music.ui.base.BaseMusicAdapter
import com.vk.music.view.ThumbsImageView
import com.renrero.next.R
import com.renrero.next.audio.MusicTrack

/**
 * The page's own episode: its cover, title, owner, description and a play button that reads
 * "Pause" while it plays.
 */
class PodcastTracksAdapter(
        private val presenter: PodcastPresenter,
        private val onPlay: (MusicTrack) -> Unit
) : BaseMusicAdapter<MusicTrack, BaseHolder<MusicTrack>>() {

    /**
     * viewType is not read: every row gets the episode layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseHolder<MusicTrack> = EpisodeHolder(parent)

    private inner class EpisodeHolder(parent: ViewGroup) : BaseHolder<MusicTrack>(R.layout.music_podcast_episode, parent) {
        private val cover: ThumbsImageView = itemView.findViewById(R.id.audio_image)
        private val title: TextView = itemView.findViewById(R.id.audio_title)
        private val artist: TextView = itemView.findViewById(R.id.audio_artist)
        private val description: TextView = itemView.findViewById(R.id.description)
        private val play: TextView = itemView.findViewById(R.id.play_button)

        init {
            // The listener reads the bound item at tap time, so a recycled holder sends the track
            // it holds now; while item is null, onPlay is not called.
            play.setOnClickListener { item?.let(onPlay) }
        }

        override fun bind(item: MusicTrack) {
            cover.setThumb(item.getThumb())
            cover.setPlaceholder(R.drawable.ic_podcast_24)
            title.text = item.title
            artist.text = item.artist
            description.text = item.podcastInfo?.description
            // Both tests are needed: the current track while paused shows Play, and any other
            // track shows Play even while the player is playing.
            val playing = item == presenter.playerModel.getCurrentTrack() && presenter.playerModel.isPlaying()
            play.setText(if (playing) R.string.music_pause else R.string.music_play)
        }
    }
}
