/* Stand-in for ExoPlayer (not served by the registry at the versions the app uses): the members the app calls only. */
package com.google.android.exoplayer2;

import android.media.MediaPlayer;
import android.media.PlaybackParams;

import com.google.android.exoplayer2.source.BaseMediaSource;
import com.google.android.exoplayer2.source.MediaSource;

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

    SimpleExoPlayer() {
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

    public void prepare(MediaSource source) {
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
