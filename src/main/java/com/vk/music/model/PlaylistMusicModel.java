/*
 * Serves one owner's music page to views: tracks, playlists and header texts, paged by offset
 * through AudioPageRequests. requestPlaylists runs one request at a time, guarded by loadRequest,
 * and PlaylistLoadCallback writes each result into dataContainer and notifies attached listeners.
 * The constructor subscribes three handlers to MusicEventBus, and release is the step that
 * unsubscribes them. Per attached view, a player listener removes deleted tracks from the
 * signed-in account's own list. State is split between a Bundle, which holds queue and player
 * states, and a cache entry under one fixed key.
 */
package com.vk.music.model;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.vk.common.cache.CacheStorage;
import com.vk.im.api.exceptions.VKApiExecutionException;
import com.vk.music.events.MusicEvent;
import com.vk.music.events.MusicEventBus;
import com.vk.music.events.MusicEventListener;
import com.vk.music.events.TrackEvent;
import com.vk.music.events.TrackUpdateEvent;
import com.vk.music.dto.Playlist;
import com.renrero.next.api.SimpleApiCallback;
import com.renrero.next.api.audio.AudioGetRequest;
import com.renrero.next.api.audio.AudioPageRequests;
import com.renrero.next.auth.AuthManager;
import com.renrero.next.audio.MusicTrack;
import com.renrero.next.audio.player.PlayerRefer;
import com.renrero.next.data.UserNotification;
import com.renrero.next.data.VKList;
import com.renrero.next.utils.PlayerStateHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

public final class PlaylistMusicModel extends ObservableModel<MusicDataSource.MusicDataListener> implements MusicDataSource {

    /**
     * Read and written by PlaylistLoadCallback; restoreState may replace the whole object with a
     * cached one.
     */
    MusicModelDataContainer dataContainer = new MusicModelDataContainer();

    private final PlayerModel queue;
    private final MusicPlayerModel player;
    /**
     * Holds the pending page request; set in requestPlaylists and cleared by the callback or by
     * release.
     */
    @Nullable
    Disposable loadRequest;

    /**
     * Each handler receives this model. All three are subscribed in the constructor and
     * unsubscribed in release.
     */
    private final MusicEventListener<TrackEvent> trackListener = new TrackEventHandler(this);
    private final MusicEventListener<MusicEvent> playlistListener = new PlaylistEventHandler(this);
    private final MusicEventListener<TrackUpdateEvent> audioListener = new TrackUpdateEventHandler(this);

    /**
     * Only onTrackRemoved acts; every other player event is ignored here.
     */
    private final MusicPlayerModel.MusicPlayerListener playerListener = new MusicPlayerModel.MusicPlayerListener() {
        @Override
        public final void onPlaylistChanged(@NonNull MusicPlayerModel manager, @NonNull Playlist playlist) {
        }

        @Override
        public final void onPlaylistTrackChanged(@NonNull MusicPlayerModel manager, @NonNull Playlist playlist, @NonNull MusicTrack currentTrack) {
        }

        @Override
        public final void onTrackChanged(@NonNull MusicPlayerModel manager, @NonNull MusicTrack currentTrack) {
        }

        @Override
        public final void onTrackRemoved(@NonNull MusicPlayerModel manager, @NonNull MusicTrack track) {
            // A track is removed only when the page belongs to the signed-in account and tracks
            // have already loaded.
            if (isCurrentUser() && dataContainer.tracks != null) {
                dataContainer.tracks.remove(track);
            }
        }

        @Override
        public final void onTrackRemoveError(@NonNull MusicPlayerModel player, @NonNull VKApiExecutionException exc) {

        }

        @Override
        public final void onTrackLoaded(@NonNull MusicPlayerModel player, @NonNull MusicTrack track) {

        }

        @Override
        public final void onTrackLoadError(@NonNull MusicPlayerModel player, @NonNull VKApiExecutionException exc) {

        }

        @Override
        public final void onTrackSaved(@NonNull MusicPlayerModel player, @NonNull MusicTrack track) {

        }

        @Override
        public final void onTrackSaveError(@NonNull MusicPlayerModel player, @NonNull VKApiExecutionException exc) {

        }

        @Override
        public final void onQueueError(@NonNull MusicPlayerModel player, @NonNull VKApiExecutionException exc) {

        }

        @Override
        public final void onPauseError(@NonNull MusicPlayerModel player, @NonNull VKApiExecutionException exc) {

        }

        @Override
        public final void onPlayerError(@NonNull MusicPlayerModel player, @NonNull VKApiExecutionException exc) {

        }
    };

    /**
     * Leaves title and refer null, so the header comes from the first response and getPlayerRefer
     * falls back to the owner-based choices.
     */
    PlaylistMusicModel(int ownerId) {
        dataContainer.ownerId = ownerId;
        queue = new MusicPlayerModel2();
        player = new TrackActionsModel();
        MusicEventBus.subscribe(TrackEvent.class, trackListener);
        MusicEventBus.subscribe(MusicEvent.class, playlistListener);
        MusicEventBus.subscribe(TrackUpdateEvent.class, audioListener);
    }

    public PlaylistMusicModel(int ownerId, String containerTitle, @Nullable PlayerRefer refer) {
        this(ownerId);

        dataContainer.title = containerTitle;
        dataContainer.refer = refer;
    }

    /**
     * updateBlocks becomes the callback's refresh flag, so header texts are taken from the
     * response, and updatePlaylists becomes its loadPlaylists flag. At most 12 playlists are asked
     * for. A call made while another request is pending is dropped.
     */
    private void requestPlaylists(final boolean updateBlocks, final boolean updatePlaylists, int offset, int count) {
        if (loadRequest != null) {
            return;
        }

        loadRequest = new AudioPageRequests.Builder(dataContainer.ownerId)
                .withHeader(updateBlocks)
                .withPlaylists(updatePlaylists)
                .playlistsCount(12)
                .offset(offset)
                .count(count)
                .forCurrentUser(isCurrentUser())
                .build()
                .setCallback(new PlaylistLoadCallback(this, updateBlocks, updatePlaylists, offset, count))
                .exec();
    }

    @Override
    public final boolean isCurrentUser() {
        return AuthManager.isCurrentUser(dataContainer.ownerId);
    }

    @Override
    public final boolean isPaginated() {
        return true;
    }

    @Override
    public final int getOwnerId() {
        return dataContainer.ownerId;
    }

    /**
     * True when any of title, ownerName or subtitle is empty, as before the first response or
     * right after refresh.
     */
    @Override
    public final boolean isEmptyPlaylist() {
        return TextUtils.isEmpty(dataContainer.title) || TextUtils.isEmpty(dataContainer.ownerName) || TextUtils.isEmpty(dataContainer.subtitle);
    }

    @NonNull
    @Override
    public final List<Playlist> getPlaylists() {
        // Never returns null, so callers can iterate without a check.
        return dataContainer.playlists == null ? Collections.<Playlist>emptyList() : dataContainer.playlists;
    }

    @Nullable
    @Override
    public final String getTitle() {
        return dataContainer.title;
    }

    @Override
    public final String getSubtitle() {
        return dataContainer.subtitle;
    }

    @Override
    public final String getDescription() {
        return dataContainer.description;
    }

    @Nullable
    @Override
    public final List<MusicTrack> getTracks() {
        return dataContainer.tracks;
    }

    @Nullable
    @Override
    public final List<UserNotification> getNotifications() {
        return dataContainer.notifications;
    }

    @Override
    public final boolean hasNextPage() {
        return dataContainer.hasMore;
    }

    @Override
    public final void loadFirstPage() {
        // A reload fetches as many tracks as were loaded before in one request: after paging to
        // 300 it asks for 300 at offset 0. On the very first load, loadedCount is 0, so 100 is
        // asked for.
        requestPlaylists(true, true, 0, dataContainer.loadedCount != 0 ? dataContainer.loadedCount : 100);
    }

    @Override
    public final void refresh() {
        // Must be set back to true, because the callback's first-page path only ANDs into hasMore;
        // a page that once ended paging would otherwise stay ended. loadedCount is kept, so
        // refresh fetches the same count again.
        dataContainer.hasMore = true;
        dataContainer.title = null;
        dataContainer.ownerName = null;
        dataContainer.subtitle = null;
        dataContainer.tracks = null;
        dataContainer.playlists = null;

        loadFirstPage();
    }

    @Override
    public final void loadNextPage() {
        // loadedCount doubles as the next offset: after a first page of 100, this asks for tracks
        // 100 to 199.
        requestPlaylists(false, false, dataContainer.loadedCount, 100);
    }

    @NonNull
    @Override
    public final Playlist asPlaylist(@NonNull Playlist oldPlaylist) {
        // Returns a copy rather than the argument itself.
        return oldPlaylist.copy();
    }

    @Override
    public final PlayerRefer getPlayerRefer() {
        // Checks run in order: the signed-in account's own music, then the refer given to the
        // constructor, then negative owner ids as group music, then user music. For example, owner
        // -5 with no refer gives GROUP_MUSIC carrying -5 and the owner name.
        if (AuthManager.isCurrentUser(dataContainer.ownerId)) {
            return PlayerRefer.MY_MUSIC;
        } else if (dataContainer.refer != null) {
            return dataContainer.refer.withOwner(dataContainer.ownerId, dataContainer.ownerName);
        } else if (dataContainer.ownerId < 0) {
            return PlayerRefer.GROUP_MUSIC.withOwner(dataContainer.ownerId, dataContainer.ownerName);
        } else {
            return PlayerRefer.USER_MUSIC.withOwner(dataContainer.ownerId, dataContainer.ownerName);
        }
    }

    @Override
    public final void playShuffled(@NonNull Context context) {
        // When more pages exist or nothing is loaded, the server shuffles up to 200 of the owner's
        // tracks from offset 0. Otherwise the whole loaded list is shuffled locally.
        if (dataContainer.hasMore || dataContainer.tracks == null || dataContainer.tracks.isEmpty()) {
            new AudioGetRequest(dataContainer.ownerId)
                    .offset(0)
                    .count(200)
                    .shuffle()
                    .build()
                    .setCallback(new SimpleApiCallback() {
                        @Override
                        public final void handleResult(Object result) {
                            VKList<MusicTrack> tracks = (VKList<MusicTrack>) result;
                            if (tracks != null && !tracks.isEmpty()) {
                                getQueue().playTracks(null, tracks, getPlayerRefer());
                            }
                        }
                    })
                    .withContext(context)
                    .exec();
            return;
        }

        // A copy is shuffled, so the list views read through getTracks keeps its order.
        final ArrayList<MusicTrack> searchs = new ArrayList<>(dataContainer.tracks);
        Collections.shuffle(searchs);
        queue.playTracks(null, searchs, getPlayerRefer());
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
        // Paired with detachView, which removes the same player listener object.
        player.addListener(playerListener);
    }

    /**
     * This and addListener are untyped entry points that cast to MusicDataListener; passing any
     * other type throws ClassCastException.
     */
    public final void removeListener(@NonNull Object listener) {
        detachView((MusicDataSource.MusicDataListener) listener);
    }

    @Override
    public final void detachView(@NonNull MusicDataSource.MusicDataListener view) {
        super.removeObserver(view);
        player.removeListener(playerListener);
    }

    public final void addListener(@NonNull Object listener) {
        attachView((MusicDataSource.MusicDataListener) listener);
    }

    @Nullable
    @Override
    public final String getError() {
        return dataContainer.error;
    }

    @Override
    @NonNull
    public final Bundle saveState() {
        Bundle bundle = new Bundle();
        // Queue and player states go into the returned Bundle, while dataContainer goes into the
        // cache under a key shared by every instance.
        PlayerStateHelper.saveStates(bundle, queue, player);
        CacheStorage.save("MUSIC_MODEL_IMPL_CACHE_KEY", Collections.singletonList(dataContainer));

        return bundle;
    }

    @Override
    public final void restoreState(@NonNull final Bundle state) {
        CacheStorage.<MusicModelDataContainer>load("MUSIC_MODEL_IMPL_CACHE_KEY").subscribe(new Consumer<List<MusicModelDataContainer>>() {
            @Override
            public final void accept(List<MusicModelDataContainer> saved) throws Exception {
                // With an empty cache, nothing is restored, not even the player states held in the
                // Bundle.
                if (saved.isEmpty()) {
                    return;
                }
                dataContainer = saved.get(0);
                PlayerStateHelper.restoreStates(state, queue, player);
            }
        });
    }

    @Override
    public final void release() {
        MusicEventBus.unsubscribe(TrackEvent.class, trackListener);
        MusicEventBus.unsubscribe(MusicEvent.class, playlistListener);
        MusicEventBus.unsubscribe(TrackUpdateEvent.class, audioListener);

        if (loadRequest != null) {
            loadRequest.dispose();
            loadRequest = null;
        }

        // Pauses both the queue and the player through PlayerStateHelper, after cancelling the
        // pending request.
        PlayerStateHelper.pauseAll(queue, player);
    }

    @Override
    public final void resume() {
        // After the base class resumes, both the queue and the player are stopped through
        // PlayerStateHelper.
        super.resume();
        PlayerStateHelper.stopAll(queue, player);
    }
}
