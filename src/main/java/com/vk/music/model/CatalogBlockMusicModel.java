/*
 * Serves a single catalog section to views as a read-only track list. The constructor seeds the
 * title from the Section, and loadFirstPage, refresh and loadNextPage all go through
 * requestSection. CatalogBlockLoadCallback then writes the results into dataContainer and notifies
 * attached listeners. One request runs at a time, guarded by loadRequest, which the callback
 * clears. Playlists, owner, description and notifications are fixed empty answers, and state is
 * kept by caching dataContainer under one fixed key.
 */
package com.vk.music.model;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.vk.common.cache.CacheStorage;
import com.vk.music.dto.Playlist;
import com.vk.music.dto.Section;
import com.renrero.next.api.SimpleApiCallback;
import com.renrero.next.api.audio.CatalogBlockRequests;
import com.renrero.next.audio.MusicTrack;
import com.renrero.next.audio.player.PlayerRefer;
import com.renrero.next.data.UserNotification;
import com.renrero.next.data.VKList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

public final class CatalogBlockMusicModel extends ObservableModel<MusicDataSource.MusicDataListener> implements MusicDataSource {

    /**
     * Written by CatalogBlockLoadCallback (title, nextFrom, tracks); restoreState may replace the
     * whole object with a cached one.
     */
    MusicModelCatalogBlockDataContainer dataContainer = new MusicModelCatalogBlockDataContainer();
    private final PlayerModel queue;
    private final MusicPlayerModel player;

    /**
     * Text of the last API error, set by the callback; nothing in this class clears it.
     */
    @Nullable
    String errorMessage;
    /**
     * Holds the pending section request; set in requestSection and cleared by the callback or by
     * release.
     */
    @Nullable
    Disposable loadRequest;

    public CatalogBlockMusicModel(@NonNull Section section) {
        dataContainer.section = section;
        dataContainer.title = section.title;
        queue = new MusicPlayerModel2();
        player = new TrackActionsModel();
    }

    /**
     * A call made while a request is pending is dropped, not queued, so a second loadNextPage
     * during a load does nothing. updateAudio becomes withRefresh, and replace is passed on to
     * decide whether the response title is used.
     */
    private void requestSection(final boolean replace, String next_from, int maxCount, boolean updateAudio) {
        if (loadRequest != null) {
            return;
        }

        loadRequest = new CatalogBlockRequests.CatalogBlockBuilder(dataContainer.section.id, next_from, 100)
                .withRefresh(updateAudio)
                .toSectionRequest()
                .setCallback(new CatalogBlockLoadCallback(this, replace))
                .exec();
    }

    @Override
    public final boolean isCurrentUser() {
        return false;
    }

    @Override
    public final boolean isEmptyPlaylist() {
        return true;
    }

    @Override
    public final boolean isPaginated() {
        return false;
    }

    @Override
    public final int getOwnerId() {
        return 0;
    }

    @NonNull
    @Override
    public final List<Playlist> getPlaylists() {
        return Collections.emptyList();
    }

    @Override
    public final String getDescription() {
        return null;
    }

    @Override
    public final String getSubtitle() {
        return null;
    }

    @Nullable
    @Override
    public final String getTitle() {
        return dataContainer.title;
    }

    @Nullable
    @Override
    public final List<MusicTrack> getTracks() {
        return dataContainer.tracks;
    }

    @Nullable
    @Override
    public final List<UserNotification> getNotifications() {
        return null;
    }

    @Override
    public final boolean hasNextPage() {
        // nextFrom is null before the first response, after refresh, and when the server returned
        // no further token.
        return dataContainer.nextFrom != null;
    }

    @Override
    public final void loadFirstPage() {
        // An empty start token asks for the section from its beginning; the title is replaced from
        // the response.
        requestSection(true, "", 100, false);
    }

    @Override
    public final void refresh() {
        // Clearing tracks makes the callback treat the next response as a first load, so it raises
        // a whole-list event and does not append to stale tracks.
        dataContainer.title = null;
        dataContainer.nextFrom = null;
        dataContainer.tracks = null;

        // The last argument asks the server to refresh the section rather than serve it as it
        // stands.
        requestSection(true, "", 100, true);
    }

    @Override
    public final void loadNextPage() {
        // Continues from the token of the last response; replace is false, so the callback appends
        // tracks and keeps the title.
        requestSection(false, dataContainer.nextFrom, 100, false);
    }

    @NonNull
    @Override
    public final Playlist asPlaylist(@NonNull Playlist oldPlaylist) {
        return oldPlaylist;
    }

    @Override
    public final PlayerRefer getPlayerRefer() {
        return PlayerRefer.fromString(dataContainer.section.referrer);
    }

    @Override
    public final void playShuffled(@NonNull Context context) {
        // The local list is shuffled only when it holds the whole section (no next page) and is
        // non-empty. Otherwise the server shuffles: with 40 tracks loaded and a next token, a
        // request is sent; with 40 tracks and no token, those 40 are shuffled here.
        if (hasNextPage() || dataContainer.tracks == null || dataContainer.tracks.isEmpty()) {
            new CatalogBlockRequests.CatalogBlockBuilder(dataContainer.section.id)
                    .withShuffle()
                    .toTracksRequest()
                    .setCallback(new SimpleApiCallback() {
                        @Override
                        public final void handleResult(Object result) {
                            VKList<MusicTrack> tracks = (VKList<MusicTrack>) result;
                            if (tracks != null && !tracks.isEmpty()) {
                                // Playback starts at the first track of the server-shuffled list.
                                getQueue().playTracks(tracks.get(0), tracks, getPlayerRefer());
                            }
                        }
                    })
                    .withContext(context)
                    .exec();
            return;
        }

        // A copy is shuffled, so the list views read through getTracks keeps its order.
        ArrayList<MusicTrack> shuffled = new ArrayList<MusicTrack>(dataContainer.tracks);
        Collections.shuffle(shuffled);
        queue.playTracks(null, shuffled, getPlayerRefer());
    }

    @NonNull
    @Override
    public final PlayerModel getQueue() {
        return queue;
    }

    @NonNull
    @Override
    public final MusicPlayerModel getPlayer() {
        return player;
    }

    @Override
    public final void attachView(@NonNull MusicDataSource.MusicDataListener view) {
        super.addObserver(view);
    }

    @Override
    public final void detachView(@NonNull MusicDataSource.MusicDataListener view) {
        super.removeObserver(view);
    }

    @Nullable
    @Override
    public final String getError() {
        return errorMessage;
    }

    @Override
    @NonNull
    public final Bundle saveState() {
        // Only the cache holds state, and the returned Bundle is empty. The key is fixed, so every
        // instance writes the same slot.
        CacheStorage.save("MUSIC_MODEL_CATALOG_BLOCK_CACHE_KEY", Collections.singletonList(dataContainer));

        return new Bundle();
    }

    @Override
    public final void restoreState(@NonNull Bundle state) {
        // The Bundle argument is not read. The first cached container, if any, replaces
        // dataContainer as a whole, including its section.
        CacheStorage.<MusicModelCatalogBlockDataContainer>load("MUSIC_MODEL_CATALOG_BLOCK_CACHE_KEY").subscribe(new Consumer<List<MusicModelCatalogBlockDataContainer>>() {
            @Override
            public final void accept(List<MusicModelCatalogBlockDataContainer> saved) throws Exception {
                if (!saved.isEmpty()) dataContainer = saved.get(0);
            }
        });
    }

    @Override
    public final void release() {
        // Cancels the pending section load and clears the handle before the queue and player
        // models are released.
        if (loadRequest != null) {
            loadRequest.dispose();
            loadRequest = null;
        }

        queue.release();
        player.release();
    }
}
