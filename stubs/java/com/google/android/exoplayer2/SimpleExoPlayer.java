/* Stand-in for ExoPlayer (not served by the registry at the versions the app uses): the members the app calls only. */
package com.google.android.exoplayer2;

import android.media.MediaPlayer;
import android.media.PlaybackParams;

import android.view.Surface;

import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.source.BaseMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.text.TextOutput;
import com.google.android.exoplayer2.trackselection.TrackSelector;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Plays through the platform MediaPlayer: prepare() loads the source asynchronously, READY comes when it is
 * prepared, and playWhenReady starts or pauses it.
 */
public class SimpleExoPlayer implements Player {
    private final MediaPlayer mediaPlayer = new MediaPlayer();
    private final List<Player.EventListener> listeners = new CopyOnWriteArrayList<>();
    private int playbackState = STATE_IDLE;
    private boolean playWhenReady;
    private int bufferedPercentage;
    private PlaybackParameters parameters = new PlaybackParameters(1f, 1f);
    private final List<AnalyticsListener> analyticsListeners = new CopyOnWriteArrayList<>();
    private final List<TextOutput> textOutputs = new CopyOnWriteArrayList<>();
    private int repeatMode = REPEAT_MODE_OFF;
    private float volume = 1f;
    private MediaSource source;

    protected SimpleExoPlayer(RenderersFactory renderersFactory, TrackSelector trackSelector, LoadControl loadControl) {
        this();
    }

    SimpleExoPlayer() {
        mediaPlayer.setOnVideoSizeChangedListener((mp, width, height) -> {
            for (AnalyticsListener l : analyticsListeners) {
                l.onVideoSizeChanged(new AnalyticsListener.EventTime(android.os.SystemClock.elapsedRealtime()), width, height, 0, 1f);
            }
        });
        mediaPlayer.setOnInfoListener((mp, what, extra) -> {
            if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                for (AnalyticsListener l : analyticsListeners) {
                    l.onRenderedFirstFrame(new AnalyticsListener.EventTime(android.os.SystemClock.elapsedRealtime()), null);
                }
            }
            return false;
        });
        mediaPlayer.setOnPreparedListener(mp -> {
            applyParameters();
            if (playWhenReady) {
                mediaPlayer.start();
            }
            setPlaybackState(STATE_READY);
        });
        mediaPlayer.setOnCompletionListener(mp -> setPlaybackState(STATE_ENDED));
        mediaPlayer.setOnBufferingUpdateListener((mp, percent) -> bufferedPercentage = percent);
        mediaPlayer.setOnErrorListener((mp, what, extra) -> {
            fail(ExoPlaybackException.createForSource(new IOException("media player error " + what + "/" + extra)));
            return true;
        });
    }

    public void addListener(Player.EventListener listener) {
        listeners.add(listener);
    }

    public void removeListener(Player.EventListener listener) {
        listeners.remove(listener);
    }

    public void addAnalyticsListener(AnalyticsListener listener) {
        analyticsListeners.add(listener);
    }

    public void removeAnalyticsListener(AnalyticsListener listener) {
        analyticsListeners.remove(listener);
    }

    /** Subtitles are not read by the platform player, so text outputs get no cues. */
    public void addTextOutput(TextOutput output) {
        textOutputs.add(output);
    }

    public void removeTextOutput(TextOutput output) {
        textOutputs.remove(output);
    }

    public void setRepeatMode(int repeatMode) {
        this.repeatMode = repeatMode;
        mediaPlayer.setLooping(repeatMode != REPEAT_MODE_OFF);
    }

    public int getRepeatMode() {
        return repeatMode;
    }

    public void setVideoSurface(Surface surface) {
        mediaPlayer.setSurface(surface);
    }

    public boolean isLoading() {
        return playbackState == STATE_BUFFERING;
    }

    public PlaybackParameters getPlaybackParameters() {
        return parameters;
    }

    public float getVolume() {
        return volume;
    }

    /** The video's size once it is known. */
    public Format getVideoFormat() {
        return playbackState == STATE_READY && mediaPlayer.getVideoWidth() > 0 ? new Format(mediaPlayer.getVideoWidth(), mediaPlayer.getVideoHeight(), 0, 1f) : null;
    }

    /** Stops loading and playing; the source may be prepared again. */
    public void stop() {
        if (playbackState != STATE_IDLE) {
            mediaPlayer.reset();
            setRepeatMode(repeatMode);
            setPlaybackState(STATE_IDLE);
        }
    }

    /** Prepares the source again (resetState) or goes on with the one prepared; resetPosition starts at 0. */
    public void prepare(MediaSource source, boolean resetPosition, boolean resetState) {
        if (playbackState != STATE_IDLE && !resetState && source == this.source) {
            if (resetPosition) {
                seekTo(0);
            }
            return;
        }
        stop();
        prepare(source);
    }

    public void prepare(MediaSource source) {
        this.source = source;
        try {
            ((BaseMediaSource) source).applyTo(mediaPlayer);
            setPlaybackState(STATE_BUFFERING);
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            fail(ExoPlaybackException.createForSource(e));
        } catch (RuntimeException e) {
            fail(ExoPlaybackException.createForUnexpected(e));
        }
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
        if (playbackState == STATE_READY) {
            if (playWhenReady) {
                mediaPlayer.start();
            } else {
                mediaPlayer.pause();
            }
        }
        for (Player.EventListener l : listeners) {
            l.onPlayerStateChanged(playWhenReady, playbackState);
        }
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public int getPlaybackState() {
        return playbackState;
    }

    public long getDuration() {
        return playbackState == STATE_READY || playbackState == STATE_ENDED ? mediaPlayer.getDuration() : C.TIME_UNSET;
    }

    public long getCurrentPosition() {
        return playbackState == STATE_READY ? mediaPlayer.getCurrentPosition() : 0;
    }

    public int getBufferedPercentage() {
        return bufferedPercentage;
    }

    public void seekTo(long positionMs) {
        mediaPlayer.seekTo((int) positionMs);
    }

    public void setVolume(float volume) {
        this.volume = volume;
        mediaPlayer.setVolume(volume, volume);
    }

    public void setPlaybackParameters(PlaybackParameters parameters) {
        this.parameters = parameters;
        if (playbackState == STATE_READY) {
            applyParameters();
        }
    }

    public int getAudioSessionId() {
        return mediaPlayer.getAudioSessionId();
    }

    public void release() {
        listeners.clear();
        mediaPlayer.release();
    }

    private void applyParameters() {
        if (parameters.speed != 1f || parameters.pitch != 1f) {
            mediaPlayer.setPlaybackParams(new PlaybackParams().setSpeed(parameters.speed).setPitch(parameters.pitch));
        }
    }

    private void setPlaybackState(int state) {
        playbackState = state;
        for (Player.EventListener l : listeners) {
            l.onPlayerStateChanged(playWhenReady, state);
        }
    }

    private void fail(ExoPlaybackException error) {
        playbackState = STATE_IDLE;
        for (Player.EventListener l : listeners) {
            l.onPlayerError(error);
        }
    }
}
