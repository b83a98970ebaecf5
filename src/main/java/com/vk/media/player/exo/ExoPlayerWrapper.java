/*
 * Wraps a SimpleExoPlayer for one ExoVideoPlayer. It registers itself both as the engine's event
 * listener and as the owner's controller listener. Commands arrive through the PlaybackControls
 * methods and are translated into ExoPlayer calls. The engine's state changes and errors go out
 * through the owner's event dispatcher. The wrapper owns the Surface it makes from the texture it
 * is given and releases it when the texture is replaced or cleared.
 */
package com.vk.media.player.exo;

import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.view.Surface;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.vk.media.player.ExtendedRenderersFactory;
import com.vk.media.player.PlaybackController;
import com.vk.media.player.video.ExoVideoPlayer;
import com.vk.pool.ConnectionUtils;

/**
 * The player engine of one ExoVideoPlayer: plays its media source into the surface it is given,
 * takes the commands of the player's handler and controller, and hands its state and errors to the
 * player's listeners.
 */
public final class ExoPlayerWrapper extends SimpleExoPlayer implements PlaybackController.PlaybackControls, Player.EventListener {

    private final ExoVideoPlayer owner;
    private final MediaSource mediaSource;
    private final ResolutionTrackSelection.Factory trackFactory;
    private Surface surface;

    public ExoPlayerWrapper(ExoVideoPlayer owner, ConnectionUtils stats, MediaSource mediaSource, TrackSelector trackSelector, LoadControl loadControl, ResolutionTrackSelection.Factory trackFactory) {
        // The renderers come from a factory built on the owner's context, and the track selector
        // and load control are passed through unchanged.
        super(new ExtendedRenderersFactory(owner.getContext()), trackSelector, loadControl);
        this.owner = owner;
        this.mediaSource = mediaSource;
        this.trackFactory = trackFactory;
        // Listening to itself routes the engine's onPlayerStateChanged and onPlayerError into the
        // owner's dispatcher.
        addListener(this);
        // The owner's controller sends its start, pause, mute and seek commands to this wrapper.
        owner.getController().setListener(this);
    }

    /** Tells the player's listeners the current state again. */
    public void dispatchState() {
        owner.getEventDispatcher().onPlayerStateChanged(owner, getPlayWhenReady(), getPlaybackState());
    }

    /** PlayerHandler's prepare: the source given at creation, from the start with resetPosition. */
    public void prepare(boolean resetPosition, boolean resetState) {
        prepare(mediaSource, resetPosition, resetState);
    }

    /** PlayerHandler's started command: stops the playback; with release, the surface is left too. */
    public void setStarted(boolean release) {
        // Clearing play-when-ready before stop keeps the player from resuming by itself when it is
        // prepared again.
        setPlayWhenReady(false);
        stop();
        if (release) {
            // setSurface(null) releases the current Surface and detaches video output.
            setSurface(null);
        }
    }

    public void setSurface(SurfaceTexture texture) {
        // The previous Surface is released before a new one wraps the texture. A null texture
        // leaves the player with no output surface.
        if (surface != null) {
            surface.release();
        }
        surface = texture == null ? null : new Surface(texture);
        setVideoSurface(surface);
    }

    public boolean hasSurface() {
        return surface != null;
    }

    /** A track of the stream chosen by the user; null goes back to the automatic choice. */
    public void setSelectedTrack(Integer track) {
        ResolutionTrackSelection selection = trackFactory.getTrack();
        // When the factory has no selection yet, the choice is dropped rather than kept for later.
        if (selection != null) {
            selection.setOverrideIndex(track == null ? -1 : track);
        }
    }

    public void reset(boolean resetPosition) {
        stop();
        if (resetPosition) {
            // Without resetPosition, the stopped player keeps its position for the next prepare.
            seekTo(0);
        }
    }

    public void play() {
        setPlayWhenReady(true);
    }

    public long getPositionMs() {
        return getCurrentPosition();
    }

    public long getDurationMs() {
        long duration = getDuration();
        // C.TIME_UNSET, reported while the duration is unknown, becomes 0.
        return duration == C.TIME_UNSET ? 0 : duration;
    }

    public boolean isPlaying() {
        // Buffering or idle with play-when-ready set counts as neither playing nor paused.
        return getPlayWhenReady() && getPlaybackState() == Player.STATE_READY;
    }

    public boolean isPaused() {
        return !getPlayWhenReady() && getPlaybackState() == Player.STATE_READY;
    }

    public boolean isMuted() {
        // Only a volume of exactly 0 counts as muted.
        return getVolume() == 0;
    }

    /** Speed changes apply at once here, so none is ever pending. */
    public PlaybackParameters getPendingPlaybackParameters() {
        return null;
    }

    @Override
    public void start() {
        play();
    }

    @Override
    public void pause() {
        setPlayWhenReady(false);
    }

    @Override
    public void setMuted(boolean muted) {
        // Unmuting sets full volume 1 rather than any earlier level.
        setVolume(muted ? 0 : 1);
    }

    @Override
    public void seekTo(int position) {
        // The cast picks ExoPlayer's long overload; without it the call would resolve to this int
        // method and recurse.
        seekTo((long) position);
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // Each engine state change reaches the listeners with the owner as the player.
        owner.getEventDispatcher().onPlayerStateChanged(owner, playWhenReady, playbackState);
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        // Every playback exception is reported as MEDIA_ERROR_UNKNOWN, which PlayerRegistry's
        // listener treats as a decode error (1), not a network one.
        owner.getEventDispatcher().onError(owner, MediaPlayer.MEDIA_ERROR_UNKNOWN);
    }

    /**
     * This and the following callbacks are not passed on to the owner's listeners.
     */
    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {
    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
    }

    @Override
    public void onPositionDiscontinuity(int reason) {
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
    }

    @Override
    public void onSeekProcessed() {
    }
}
