/*
 * Declares the contract for per-track actions offered next to a track list. It covers playback
 * control (enqueue, play, pause, stop), queries about a track's state, saving and deleting tracks,
 * downloading, and holding one selected track. Most actions return nothing; results and errors
 * reach registered MusicPlayerListener objects, so a caller adds its listener before acting and
 * removes it when done. PlaylistMusicModel, for example, adds its listener in attachView and
 * removes it in detachView.
 */
package com.vk.music.model;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.vk.im.api.exceptions.VKApiExecutionException;
import com.vk.music.dto.Playlist;
import com.renrero.next.audio.MusicTrack;
import com.renrero.next.audio.player.MediaPlayerHelperI;

public interface MusicPlayerModel extends Observable {

    @Nullable
    MusicTrack getCurrentTrack();

    /**
     * The callback is handed on to the player helper named in the signature.
     */
    void enqueueTrack(@NonNull MusicTrack track, @NonNull Context context, MediaPlayerHelperI.PlayerCallback callback);

    void stopTrack(@NonNull MusicTrack track);

    void removeTrack(@NonNull MusicTrack track);

    boolean isTrackLoaded(@Nullable MusicTrack track);

    boolean isTrackSaved(@NonNull MusicTrack track);

    /**
     * Both this and enqueueTrack take a track; only enqueueTrack also needs a context and
     * callback.
     */
    void playTrack(@NonNull MusicTrack track);

    void downloadTrack(@NonNull MusicTrack track, @NonNull Context context, MediaPlayerHelperI.PlayerCallback callback);

    /**
     * playlist may be null, for the track in the account's own music.
     */
    void deleteTrack(@NonNull MusicTrack track, @Nullable Playlist playlist);

    /**
     * A null playlist is accepted here, as in deleteTrack.
     */
    void addTrack(@NonNull MusicTrack track, @Nullable Playlist playlist, MediaPlayerHelperI.PlayerCallback callback);

    void pauseTrack(@NonNull MusicTrack track);

    boolean isTrackPlaying(@Nullable MusicTrack track);

    boolean isTrackPaused(@Nullable MusicTrack track);

    boolean isTrackQueued(@Nullable MusicTrack track);

    /** The track a playlist chooser was opened for, kept until its answer comes. */
    void selectTrack(@Nullable MusicTrack track);

    @Nullable
    MusicTrack getSelectedTrack();

    void addListener(@NonNull MusicPlayerListener listener);

    void removeListener(@NonNull MusicPlayerListener listener);

    /**
     * Each method receives the model that raised the event, so one listener can serve several
     * models. The error callbacks match the actions: save, remove, load, queue, pause and general
     * playback.
     */
    interface MusicPlayerListener {

        void onTrackChanged(@NonNull MusicPlayerModel manager, @NonNull MusicTrack currentTrack);

        void onTrackSaved(@NonNull MusicPlayerModel player, @NonNull MusicTrack track);

        void onTrackRemoved(@NonNull MusicPlayerModel manager, @NonNull MusicTrack track);

        void onTrackSaveError(@NonNull MusicPlayerModel player, @NonNull VKApiExecutionException exc);

        void onTrackRemoveError(@NonNull MusicPlayerModel player, @NonNull VKApiExecutionException exc);

        void onTrackLoaded(@NonNull MusicPlayerModel player, @NonNull MusicTrack track);

        void onTrackLoadError(@NonNull MusicPlayerModel player, @NonNull VKApiExecutionException vkExc);

        void onQueueError(@NonNull MusicPlayerModel player, @NonNull VKApiExecutionException exc);

        void onPauseError(@NonNull MusicPlayerModel player, @NonNull VKApiExecutionException exc);

        void onPlayerError(@NonNull MusicPlayerModel player, @NonNull VKApiExecutionException exc);

        /**
         * Playlist-level events, split into a change of the playlist itself and a change of a
         * track within it.
         */
        void onPlaylistChanged(@NonNull MusicPlayerModel player, @NonNull Playlist playlist);

        void onPlaylistTrackChanged(@NonNull MusicPlayerModel player, @NonNull Playlist playlist, @NonNull MusicTrack track);
    }
}
