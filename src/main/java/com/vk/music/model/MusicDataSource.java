package com.vk.music.model;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.renrero.next.audio.MusicTrack;
import com.renrero.next.audio.player.PlayerRefer;
import com.renrero.next.data.UserNotification;
import com.vk.im.api.exceptions.VKApiExecutionException;
import com.vk.music.dto.Playlist;

import java.util.List;

/**
 * What a music page shows: an owner's music or a catalog section, with its header, playlists, banners and tracks
 * loaded a page at a time, and the models that play the tracks and act on them.
 */
public interface MusicDataSource extends Observable {

    boolean isCurrentUser();

    boolean isEmptyPlaylist();

    boolean isPaginated();

    int getOwnerId();

    @NonNull
    List<Playlist> getPlaylists();

    String getDescription();

    String getSubtitle();

    @Nullable
    String getTitle();

    @Nullable
    List<MusicTrack> getTracks();

    @Nullable
    List<UserNotification> getNotifications();

    boolean hasNextPage();

    void loadFirstPage();

    void refresh();

    void loadNextPage();

    @NonNull
    Playlist asPlaylist(@NonNull Playlist oldPlaylist);

    PlayerRefer getPlayerRefer();

    void playShuffled(@NonNull Context context);

    @NonNull
    PlayerModel getQueue();

    @NonNull
    MusicPlayerModel getPlayer();

    void attachView(@NonNull MusicDataListener view);

    void detachView(@NonNull MusicDataListener view);

    @Nullable
    String getError();

    /** The header's picture (an owner's or a section's); these sources have none. */
    @Nullable
    default String getIconUrl() {
        return null;
    }

    default boolean hasIcon() {
        return getIconUrl() != null;
    }

    /** Whether the source tells attached views of later changes (both sources do). */
    default boolean supportsUpdates() {
        return true;
    }

    interface MusicDataListener {
        /** The first page (and header) came. */
        void onModelUpdated(@NonNull MusicDataSource model);

        void onModelError(@NonNull MusicDataSource model, @NonNull VKApiExecutionException error);

        /** A further page of tracks came. */
        void onTracksLoaded(@NonNull MusicDataSource model, @NonNull List<MusicTrack> tracks);
    }
}
