package com.vk.music.model;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.vk.dto.music.Thumb;
import com.vk.im.api.exceptions.VKApiExecutionException;
import com.vk.music.dto.Playlist;
import com.renrero.next.audio.MusicTrack;

import java.util.Collection;
import java.util.List;

/**
 * A playlist being made or edited: its title, description and tracks as the user changes them, saved in one go.
 */
public interface MusicPlaylistModel {

    /** A playlist being made, not one being edited. */
    boolean isNewPlaylist();

    /** The playlist being edited; null for a new one. */
    @Nullable
    Playlist getPlaylist();

    @Nullable
    String getTitle();

    void setTitle(@Nullable String title);

    @Nullable
    String getDescription();

    void setDescription(@Nullable String description);

    @Nullable
    Thumb getThumb();

    /** The tracks loaded so far, with the user's changes; null before the first load. */
    @Nullable
    List<MusicTrack> getTracks();

    /** The tracks the playlist will hold once saved. */
    @NonNull
    List<MusicTrack> getTrackList();

    /** The tracks taken out since the playlist was opened. */
    @NonNull
    Collection<MusicTrack> getRemoved();

    boolean containsTrack(@NonNull MusicTrack track);

    void addTrack(@NonNull MusicTrack track);

    void addTracks(@NonNull List<MusicTrack> tracks);

    void removeTrack(@NonNull MusicTrack track);

    void moveTrack(int fromPosition, int toPosition);

    boolean hasMore();

    void loadMore();

    void save();

    void addListener(@NonNull Listener listener);

    void removeListener(@NonNull Listener listener);

    interface Listener {
        void onTracksLoaded(@NonNull MusicPlaylistModel model, @NonNull List<MusicTrack> tracks);

        void onLoadError(@NonNull VKApiExecutionException e);

        void onSaved(@NonNull MusicPlaylistModel model, @NonNull Playlist playlist);

        void onSaveError(@NonNull VKApiExecutionException e);
    }
}
