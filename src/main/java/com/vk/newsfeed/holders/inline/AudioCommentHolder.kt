/*
 * Inline audio comment row with its own play button. Tapping the button starts or toggles the
 * comment's track through AudioFacade. While the row is attached to a window, it listens to player
 * state so the button shows pause for the comment's own playing track. The playing flag remembers
 * the last icon drawn so that a rebind can redraw it.
 */
package com.vk.newsfeed.holders.inline

import android.view.View
import android.view.ViewGroup
import com.vk.dto.newsfeed.entries.Post
import com.vk.extensions.findViewNoClick
import com.vk.extensions.isClickLocked
import com.vk.imageloader.view.VKImageView
import com.vk.stats.StatsHelper
import com.renrero.next.attachments.AudioAttachment
import com.renrero.next.audio.AudioFacade
import com.renrero.next.audio.MusicTrack
import com.renrero.next.audio.player.PlayerController
import com.renrero.next.audio.player.PlayerEventListener
import com.renrero.next.audio.player.PlayerInfo
import com.renrero.next.audio.player.PlayerRefer
import com.renrero.next.audio.player.PlayerState
import com.renrero.next.audio.player.PlayerTrack
import com.renrero.next.auth.AuthChecker
import com.renrero.next.data.PostInteract
import com.renrero.next.R

class AudioCommentHolder(parent: ViewGroup) : AbstractAudioCommentHolder(R.layout.newsfeed_inline_comment_audio, parent), View.OnAttachStateChangeListener, PlayerEventListener {
    private val playButton = itemView.findViewNoClick<VKImageView>(R.id.play_button)

    init {
        playButton.setOnClickListener(this)
        itemView.addOnAttachStateChangeListener(this)
    }

    /**
     * This is the last state drawn by updateIcon. bindPost reapplies it, since in this holder only
     * player state callbacks otherwise change it.
     */
    private var playing: Boolean = false

    private fun updateIcon(play: Boolean) {
        playing = play
        val resId = if (playing) R.drawable.ic_attachment_audio_pause else R.drawable.ic_attachment_audio_play
        playButton.setImageResource(resId)
    }

    /**
     * Read from item on every access rather than cached, so it follows whichever post is currently
     * bound. It is null when the comment is missing or its first attachment is not audio.
     */
    private val commentTrack: MusicTrack?
        get() {
            item.activity?.comments?.getOrNull(commentIndex)?.attachments?.firstOrNull()?.let {
                if (it is AudioAttachment) {
                    return it.track
                }
            }
            return null
        }

    override fun bindPost(post: Post) {
        super.bindPost(post)

        updateIcon(playing)
    }

    override fun onPlayerStateChanged(state: PlayerState, trackInfo: PlayerInfo?) {
        // Events without a track, or arriving while no audio comment is bound, are ignored and
        // leave the icon unchanged.
        val playerTrack = trackInfo?.track ?: return
        val audio = commentTrack ?: return
        // Only the comment's own track shows the pause icon
        if (playerTrack.ownerId == audio.ownerId && playerTrack.trackId == audio.trackId) {
            updateIcon(state == PlayerState.PLAYING)
        } else {
            updateIcon(false)
        }
    }

    override fun onClick(v: View) {
        if (v === playButton) {
            if (isClickLocked()) return
            val audio = commentTrack ?: return

            // When the comment's track is already the player's current track, a tap pauses or
            // resumes it instead of restarting it. No auth check is needed in that case.
            if (AudioFacade.isCurrentTrack(audio.ownerId, audio.trackId)) {
                AudioFacade.togglePlayPause()
                return
            }

            if (!AuthChecker.check(parent.context)) return

            if (AudioFacade.isCurrentTrack(audio.ownerId, audio.trackId) && AudioFacade.getPlayerState() != PlayerState.IDLE) {
                return
            }

            // A source tag containing "feed" maps to feed_inline even if it also equals the
            // discover ref, because that test comes first. Any other tag, including null, is
            // reported as wall_inline.
            val section = if (sourceTag?.contains("feed") == true) {
                "feed_inline"
            } else if (StatsHelper.getDiscoverRef() == sourceTag) {
                "discover_inline"
            } else {
                "wall_inline"
            }

            AudioFacade.play(audio, PlayerRefer.fromString(section), true)

            postInteract?.report(PostInteract.Type.audio_start, null)
        } else {
            super.onClick(v)
        }
    }

    /**
     * Paired with removal on detach, so only rows currently in a window receive player updates.
     */
    override fun onViewAttachedToWindow(v: View) {
        AudioFacade.addPlayerListener(this, true)
    }

    override fun onViewDetachedFromWindow(v: View) {
        AudioFacade.removePlayerListener(this)
    }

    override fun onTrackChanged(oldTrack: PlayerInfo?) {}

    override fun onPlayerEvent(playerController: PlayerController?) {}

    override fun onQueueChanged(tracks: MutableList<PlayerTrack>) {}

    override fun onTrackCompleted(trackInfo: PlayerInfo?) {}
}
