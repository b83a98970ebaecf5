package com.renrero.next.audio.player;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import android.content.Context;

import com.renrero.next.audio.MusicTrack;
import com.renrero.next.audio.player.ads.AdAwarePlayer;

/**
 * A player of the playback service. The ad players (AdAwarePlayer, AdEngineBridge) give the older
 * names of some members (release, seek, a, getPlayerCallback, getIndex); each such pair falls back
 * on its partner, so a player gives either name.
 */
public interface MediaPlayerHelperI {

    void play(@Nullable MusicTrack track, String url, @Nullable PlayerCallback callback);

    boolean pause();

    boolean resume();

    void stop();

    default void reset() {
        release();
    }

    default void release() {
        reset();
    }

    default boolean seekTo(int msec) {
        return seek(msec);
    }

    default boolean seek(int msec) {
        return seekTo(msec);
    }

    default boolean canSkip() {
        return true;
    }

    boolean canSeek();

    default boolean isCasting() {
        return false;
    }

    default void setVolume(float volume) {
        a(volume);
    }

    default void a(float volume) {
        setVolume(volume);
    }

    void setSpeed(float speed);

    @NonNull
    PlayerState getState();

    default int getPlayerType() {
        return getIndex();
    }

    default int getIndex() {
        return getPlayerType();
    }

    long getDuration();

    long getPosition();

    default int getAudioSessionId() {
        return 0;
    }

    default int getBufferPercent() {
        return 0;
    }

    default PlayerCallback getLoadCallback() {
        return getPlayerCallback();
    }

    default PlayerCallback getPlayerCallback() {
        return getLoadCallback();
    }

    /**
     * Where a playback or a track action was started from; the API gets it as "ref".
     */
    interface PlayerCallback {
        String getRef();

        /**
         * The category of the place, as the ad engine's "vkcat_id" targets it; 0 names none.
         */
        default int getCategoryId() {
            return 0;
        }
    }

    /**
     * What a player tells the one that drives it.
     */
    interface MediaPlayerHelperListener {
        enum ErrorType {
            unknown
        }

        default void onPrepared(MediaPlayerHelperI player, int duration) {
            onStarted(player, duration);
        }

        default void onStarted(MediaPlayerHelperI player, int duration) {
            onPrepared(player, duration);
        }

        default void onCompletion(MediaPlayerHelperI player) {
            onCompleted(player);
        }

        default void onCompleted(MediaPlayerHelperI player) {
            onCompletion(player);
        }

        void onError(MediaPlayerHelperI player, ErrorType type);

        void onProgress(MediaPlayerHelperI player, int position);

        default void onBufferingUpdate(MediaPlayerHelperI player, int percent) {
            onBufferUpdate(player, percent);
        }

        default void onBufferUpdate(MediaPlayerHelperI player, int percent) {
            onBufferingUpdate(player, percent);
        }

        /**
         * An ad-aware player switched between its content player and its ad player (their index).
         */
        default void onPlayerChanged(int index) {
        }
    }

    /**
     * The kind of player the factory makes: the platform's player, or that player with the ad
     * engine's prerolls, midrolls and postrolls around each track.
     */
    enum Type {
        exo, ads;

        /**
         * The address the player loads for a track (or an ad, with no track).
         */
        public String resolveSource(@Nullable MusicTrack track, String url) {
            return url;
        }
    }

    final class PlayerFactory {
        private PlayerFactory() {
        }

        public static MediaPlayerHelperI create(Type type, Context context, int index, MediaPlayerHelperListener listener) {
            if (type == Type.ads) {
                return new AdAwarePlayer(Type.exo, context, index, index + 1, listener);
            }
            return new ExoMediaPlayerHelper(context, index, listener);
        }
    }
}
