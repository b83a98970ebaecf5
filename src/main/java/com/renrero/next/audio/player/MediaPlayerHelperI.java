package com.renrero.next.audio.player;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.renrero.next.audio.MusicTrack;

/**
 * A player of the playback service.
 */
public interface MediaPlayerHelperI {

    void play(@Nullable MusicTrack track, String url, @Nullable PlayerCallback callback);

    boolean pause();

    boolean resume();

    void stop();

    void reset();

    boolean seekTo(int msec);

    boolean canSeek();

    boolean isCasting();

    void setVolume(float volume);

    void setSpeed(float speed);

    @NonNull
    PlayerState getState();

    int getPlayerType();

    long getDuration();

    long getPosition();

    int getAudioSessionId();

    PlayerCallback getLoadCallback();

    /**
     * Where a playback or a track action was started from; the API gets it as "ref".
     */
    interface PlayerCallback {
        String getRef();
    }

    /**
     * What a player tells the one that drives it.
     */
    interface MediaPlayerHelperListener {
        enum ErrorType {
            unknown
        }

        void onPrepared(MediaPlayerHelperI player, int duration);

        void onCompletion(MediaPlayerHelperI player);

        void onError(MediaPlayerHelperI player, ErrorType type);

        void onProgress(MediaPlayerHelperI player, int position);

        void onBufferingUpdate(MediaPlayerHelperI player, int percent);
    }
}
