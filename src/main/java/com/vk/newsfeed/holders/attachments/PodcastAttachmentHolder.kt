/*
 * Shows a podcast episode attached to a news entry and keeps its play button, seek bar,
 * remaining-time label and favorite state in step with the shared audio player. bind fills the
 * static fields and then calls onPlayerStateChanged with the player's current state, so a freshly
 * bound row is correct before any event arrives. Player and favorite events reach the holder only
 * between onViewAttachedToWindow and onViewDetachedFromWindow, and each player handler compares
 * the event's track with the attached one before touching the views. Clicks open the episode
 * screen, toggle the favorite flag through a request, or play and pause the track.
 */
package com.vk.newsfeed.holders.attachments

import com.vk.dto.newsfeed.entries.NewsEntry
import android.os.Build
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import com.vk.api.fave.PodcastEpisodeRequest
import com.vk.core.util.NumberFormatter
import com.vk.core.util.ToastUtils
import com.vk.extensions.findViewNoClick
import com.vk.extensions.setVisible
import com.vk.imageloader.view.VKSnippetImageView
import com.vk.music.podcasts.single.PodcastFragment
import com.vk.newsfeed.posting.viewpresenter.attachments.RemovableAttachment
import com.renrero.next.R
import com.renrero.next.attachments.PodcastAttachment
import com.renrero.next.audio.AudioFacade
import com.renrero.next.audio.player.PlayerController
import com.renrero.next.audio.player.PlayerEventListener
import com.renrero.next.audio.player.PlayerInfo
import com.renrero.next.audio.player.PlayerRefer
import com.renrero.next.audio.player.PlayerState
import com.renrero.next.audio.player.PlayerTrack
import java.util.Locale

class PodcastAttachmentHolder(parent: ViewGroup) : AttachmentHolder(R.layout.attach_podcast, parent),
    View.OnAttachStateChangeListener, View.OnClickListener, PodcastEpisodeRequest.Listener,
    RemovableAttachment, PlayerEventListener {
    private val coverImage: VKSnippetImageView = itemView.findViewNoClick(R.id.image)
    private val titleView: TextView = itemView.findViewNoClick(R.id.title)
    private val descriptionView: TextView = itemView.findViewNoClick(R.id.description)
    private val descriptionCountView: TextView = itemView.findViewNoClick(R.id.description_count)
    private val descriptionIconView: View = itemView.findViewNoClick(R.id.description_icon)
    private val favoriteButton: ImageView = itemView.findViewNoClick(R.id.favorite)
    private val playPauseButton: ImageButton = itemView.findViewNoClick(R.id.play_pause)
    private val seekBar: SeekBar = itemView.findViewNoClick(R.id.seekbar)
    private val timeText: TextView = itemView.findViewNoClick(R.id.time_text)
    private val explicitView: View = itemView.findViewNoClick(R.id.explicit)
    private val removeButton: View = itemView.findViewNoClick(R.id.attach_podcast_remove_button)

    init {
        itemView.addOnAttachStateChangeListener(this)
        itemView.setOnClickListener(this)
        coverImage.setType(6)
        favoriteButton.setOnClickListener(this)
        playPauseButton.setOnClickListener(this)

        seekBar.setPadding(0, 0, me.brasavel.appkit.c.ViewHelper.dp(12f), 0)
    }

    /**
     * Uses h:mm:ss only above one hour and m:ss otherwise: 3725 gives "1:02:05" and 125 gives
     * "2:05", while exactly 3600 falls into the second branch as "60:00".
     */
    private fun formatTime(seconds: Int): String {
        val locale = Locale.getDefault()
        return if (seconds > 3600) {
            String.format(locale, "%d:%02d:%02d", (seconds / 3600), ((seconds % 3600) / 60), (seconds % 60))
        } else {
            String.format(locale, "%d:%02d", (seconds / 60), (seconds % 60))
        }
    }

    /**
     * When the player holds this very track with a known duration, shows the time left, cutting
     * both millisecond values to whole seconds first: duration 125500 and position 30900 give 125
     * - 30 = 95, shown as "-1:35" while playing or paused and "1:35" in other states. Otherwise
     * shows the track's own duration in seconds, or "0:00" with no attachment.
     */
    private fun updateTimeText(state: PlayerState?, playerInfo: PlayerInfo?) {
        val track = (attachment as PodcastAttachment?)?.track
        val playerTrack = playerInfo?.track
        if (playerInfo != null && playerTrack != null && track == playerTrack && playerInfo.duration > 0) {
            val secondsLeft = (playerInfo.duration / 1000) - (playerInfo.position / 1000)
            val timeLabel = if (state == PlayerState.PLAYING || state == PlayerState.PAUSED) "-${formatTime(secondsLeft)}" else formatTime(secondsLeft)

            // The text is set only when it changes, since this runs on every player state and
            // track event.
            if (!TextUtils.equals(timeLabel, timeText.text)) {
                timeText.text = timeLabel
            }
        } else {
            val timeLabel = formatTime(track?.duration ?: 0)
            if (!TextUtils.equals(timeLabel, timeText.text)) {
                timeText.text = timeLabel
            }
        }
    }

    /**
     * Called through ListenerHub when an episode's favorite flag changes; only a matching owner
     * and episode id updates the cached flag and rebinds, so the favorite button reflects it.
     */
    override fun onStateChanged(ownerId: Int, episodeId: Int, favorited: Boolean) {
        val track = (attachment as? PodcastAttachment)?.track
        if (track != null && track.ownerId == ownerId && track.id == episodeId) {
            track.podcastInfo?.isFavorite = favorited
            setAttachmentAndBind(attachment as PodcastAttachment)
        }
    }

    override fun setRemoveClickListener(listener: View.OnClickListener?) {
        removeButton.setOnClickListener(listener)
    }

    override fun onPlayerStateChanged(state: PlayerState, playerInfo: PlayerInfo?) {
        val track = (attachment as PodcastAttachment?)?.track
        val playerTrack = playerInfo?.track
        // A different or absent track resets the button and both progress values, so a recycled
        // row never keeps another episode's progress.
        if (playerInfo != null && playerTrack != null && track == playerTrack) {
            playPauseButton.isSelected = state == PlayerState.PLAYING
            seekBar.progress = playerInfo.progress
            seekBar.secondaryProgress = playerInfo.secondaryProgress
        } else {
            playPauseButton.isSelected = false
            seekBar.progress = 0
            seekBar.secondaryProgress = 0
        }
        updateTimeText(state, playerInfo)
    }

    override fun bind(item: NewsEntry?) {
        val track = (attachment as PodcastAttachment).track
        val episode = track.podcastInfo
        val imageUrl = episode?.cover?.getUrl(me.brasavel.appkit.c.ViewHelper.dp(112f))

        coverImage.load(imageUrl)
        titleView.text = track.title
        descriptionView.text = track.artist

        val plays = episode?.plays?.toLong() ?: 0L
        // A missing episode or a zero play count hides both the count text and its icon.
        if (plays == 0L) {
            descriptionCountView.visibility = View.GONE
            descriptionIconView.visibility = View.GONE
        } else {
            descriptionCountView.visibility = View.VISIBLE
            descriptionIconView.visibility = View.VISIBLE
            descriptionCountView.text = " ${if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) '∙' else '・'} ${NumberFormatter.format(plays)}"
        }

        favoriteButton.isSelected = episode?.isFavorite ?: false

        explicitView.visibility = if (track.explicit) View.VISIBLE else View.GONE

        // Syncs play state, progress and time with the player right away rather than waiting for
        // the next player event.
        onPlayerStateChanged(AudioFacade.getPlayerState(), AudioFacade.getInfo())
    }

    override fun onSecondaryProgressChanged(playerInfo: PlayerInfo?) {
        val track = (attachment as PodcastAttachment?)?.track
        val playerTrack = playerInfo?.track
        if (playerInfo != null && playerTrack != null && track == playerTrack) {
            seekBar.secondaryProgress = playerInfo.secondaryProgress
        }
    }

    override fun onTrackChanged(playerInfo: PlayerInfo?) {
        val track = (attachment as PodcastAttachment?)?.track
        val playerTrack = playerInfo?.track
        if (playerInfo != null && playerTrack != null && track == playerTrack) {
            seekBar.progress = playerInfo.progress
        }
        // The time label is refreshed on every track change, so switching to another track
        // restores this row's full duration.
        updateTimeText(AudioFacade.getPlayerState(), playerInfo)
    }

    override fun onPlayerEvent(controller: PlayerController) {
    }

    override fun onQueueChanged(tracks: MutableList<PlayerTrack>) {
    }

    /**
     * The remove and favorite buttons are shown inversely: a removable attachment hides the
     * favorite button.
     */
    override fun setRemovable(removable: Boolean) {
        removeButton.setVisible(removable)
        favoriteButton.setVisible(!removable)
    }

    override fun onClick(v: View) {
        val track = (attachment as PodcastAttachment).track
        if (v === itemView) {
            PodcastFragment.PodcastFragmentBuilder(track.ownerId, track.id).start(v.context)
        } else when (v.id) {
            R.id.favorite -> {
                // Flips the button at once; the error callback reverts it and shows a toast that
                // says whether faving or unfaving failed.
                val favorite = !favoriteButton.isSelected
                favoriteButton.isSelected = favorite
                PodcastEpisodeRequest(track.ownerId, track.id, favorite)
                    .observeDefault()
                    .subscribe({
                        favoriteButton.isSelected = favorite
                    }, {
                        favoriteButton.isSelected = !favorite
                        if (favorite)
                            ToastUtils.show(R.string.podcast_toast_fave_failed)
                        else
                            ToastUtils.show(R.string.podcast_toast_unfave_failed)
                    })
            }
            R.id.play_pause -> {
                // Pauses only when this exact track is current and playing; any other case,
                // including paused, calls play for this track with the podcast referrer.
                if (AudioFacade.getCurrentTrack() == track && AudioFacade.getPlayerState() == PlayerState.PLAYING) {
                    AudioFacade.pause()
                } else {
                    AudioFacade.play(track, PlayerRefer.PODCAST, false)
                }
            }
        }
    }

    override fun onViewAttachedToWindow(v: View) {
        // Listeners are added on attach and removed on detach, so a holder scrolled off screen
        // stops receiving player and favorite updates.
        AudioFacade.addPlayerListener(this, true)
        PodcastEpisodeRequest.ListenerHub.addListener(this)
    }

    override fun onViewDetachedFromWindow(v: View) {
        AudioFacade.removePlayerListener(this)
        PodcastEpisodeRequest.ListenerHub.removeListener(this)
    }
}
