/*
 * Backs a playlist screen by keeping all of its state in one data container: ids, access key,
 * playlist object, tracks, paging counters, title and error. Each request reports back by
 * notifying observers. Track pages come through loadTracks, which refresh calls at offset 0 and
 * loadNextPage calls at the loaded count; playlist type 2 instead reads saved tracks locally on an
 * IO thread. Pending requests sit in fields that their callbacks clear, and while one is set a
 * repeat call of the same kind does nothing. The constructor registers a player listener and an
 * event-bus listener, and release removes both. saveState and restoreState move the container
 * through a cache key and the player state through a Bundle.
 */
package com.vk.music.model;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.vk.api.base.ApiCallback;
import com.vk.common.cache.CacheStorage;
import com.vk.core.util.AppContextHolder;
import com.vk.core.util.CollectionUtils;
import com.vk.im.api.exceptions.VKApiExecutionException;
import com.vk.music.dto.Playlist;
import com.vk.music.dto.PlaylistLink;
import com.vk.music.events.MusicEvent;
import com.vk.music.events.MusicEventBus;
import com.vk.music.events.MusicEventListener;
import com.vk.music.utils.BoomHelper;
import com.vk.music.utils.PlaylistUtils;
import com.renrero.next.R;
import com.renrero.next.api.SimpleApiCallback;
import com.renrero.next.api.audio.AddToPlaylistRequest;
import com.renrero.next.api.audio.FollowPlaylistRequest;
import com.renrero.next.api.audio.DeletePlaylistRequest;
import com.renrero.next.api.audio.AudioGetRequest;
import com.renrero.next.api.audio.GetPlaylistRequest;
import com.renrero.next.audio.AudioFacade;
import com.renrero.next.audio.MusicTrack;
import com.renrero.next.audio.player.PlayerRefer;
import com.renrero.next.audio.player.SavedTrack;
import com.renrero.next.auth.AuthManager;
import com.renrero.next.data.VKList;
import com.renrero.next.utils.EmptyObserver;
import com.renrero.next.utils.L;
import com.renrero.next.utils.PlayerStateHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

/** Model for Playlist screen. */
public final class PlaylistModelImpl extends ObservableModel<PlaylistModel.PlaylistModelObserver>
        implements PlaylistModel {

    /**
     * Player model that shuffle plays into; built in the constructor, and saved, restored, paused
     * and stopped together with notifier through PlayerStateHelper.
     */
    private final PlayerModel trackQueue;
    /**
     * Track-actions model: eventListener is registered on it so a track moved out of this playlist
     * leaves the local list, and download sends each loaded track through it.
     */
    private final MusicPlayerModel notifier;

    /**
     * Used only by shareBoom.
     */
    private BoomHelper boomHelper = new BoomHelper();
    /**
     * Guards deletePlaylist: non-null while a server delete is pending, cleared in both of its
     * callbacks.
     */
    private io.reactivex.disposables.Disposable reloadRequest;
    /**
     * Pending page load; loadTracks does nothing while it is set, and release disposes it.
     */
    io.reactivex.disposables.Disposable tracksRequest;
    /**
     * Pending follow or unfollow from loadLink; a second toggle is ignored until this one returns.
     */
    io.reactivex.disposables.Disposable linkRequest;
    /**
     * Pending add from addTracks; cleared on success and on error so the next add can start.
     */
    io.reactivex.disposables.Disposable addTracksRequest;

    /**
     * Holds all screen state; restoreState can replace the whole object, so callbacks read it
     * through this field each time rather than keeping an older reference.
     */
    MusicPlaylistModelDataContainer dataContainer = new MusicPlaylistModelDataContainer();

    /**
     * Subscribed to MusicEventBus in the constructor and unsubscribed in release.
     */
    private final MusicEventListener<MusicEvent> playlistListener = new PlaylistModelImpl.PlaylistEventHandler();

    @Override
    public final PlayerRefer getPlayerRefer() {
        // A refer passed to the constructor wins over the owner-based choice (a refer names no playlist).
        if (dataContainer.playerRefer != null) {
            return dataContainer.playerRefer;
        }
        // Otherwise the owner decides: the current user's id gives MY_PLAYLIST, a negative id
        // gives GROUP_PLAYLIST, and any other id gives USER_PLAYLIST. For example, ownerId -5
        // belonging to someone else yields GROUP_PLAYLIST.
        if (AuthManager.isCurrentUser(dataContainer.ownerId)) {
            return PlayerRefer.MY_PLAYLIST;
        }
        if (dataContainer.ownerId < 0) {
            return PlayerRefer.GROUP_PLAYLIST;
        }
        return PlayerRefer.USER_PLAYLIST;
    }

    /**
     * Fetches the first 100 tracks of the loaded playlist, plays them and then reports
     * onPlayNextAdded. Nothing is requested without a playlist, and a null or empty result plays
     * nothing and notifies no one.
     */
    @Override
    public final void playAll(final Context context) {
        if (dataContainer.playlist != null) {
            new GetPlaylistRequest.Builder(dataContainer.playlist, getPlayerRefer()).offset(0).count(100).build().toObservable().subscribe(new EmptyObserver<GetPlaylistRequest.Result>() {
                @Override
                public final void onNext(GetPlaylistRequest.Result result) {
                    if (result != null && result.tracks != null && result.tracks.size() > 0) {
                        AudioFacade.play(context, result.tracks);
                        notifyObservers(new Notifier<PlaylistModel.PlaylistModelObserver>() {
                            @Override
                            public final void notifyObserver(PlaylistModel.PlaylistModelObserver observer) {
                                observer.onPlayNextAdded();
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Loads the list cached by saveState and, when it is not empty, swaps in its first container
     * and then restores both player states from the bundle. With an empty cache the bundle is not
     * used and the current container stays.
     */
    @Override
    @SuppressLint("CheckResult")
    public final void restoreState(@NonNull final Bundle bundle) {
        CacheStorage.<MusicPlaylistModelDataContainer>load("PLAYLIST_MODEL_DATA").subscribe(new io.reactivex.functions.Consumer<List<MusicPlaylistModelDataContainer>>() {
            @Override
            public final void accept(List<MusicPlaylistModelDataContainer> o) throws Exception {
                if (o.isEmpty()) return;
                dataContainer = o.get(0);
                PlayerStateHelper.restoreStates(bundle, trackQueue, notifier);
            }
        });
    }

    /**
     * Replaces only the playlist object; ids, tracks and paging counters stay as they are.
     */
    public final void setPlaylist(@NonNull Playlist playlist) {
        dataContainer.playlist = playlist;
    }

    @Override
    public final void addListener(@NonNull PlaylistModel.PlaylistModelObserver playlistModelObserver) {
        super.addObserver(playlistModelObserver);
    }

    /**
     * Sends one request that adds all given tracks to this playlist by owner and playlist id. The
     * call is ignored while an earlier add is pending or when the list is null or empty.
     */
    @Override
    public final void addTracks(@NonNull final List<MusicTrack> tracks) {
        if (addTracksRequest == null) {
            if (CollectionUtils.isEmpty(tracks)) {
                return;
            }

            AddToPlaylistRequest.Builder builder = new AddToPlaylistRequest.Builder();
            for (MusicTrack track : tracks) {
                builder.addTrack(track);
            }

            builder.setOwnerId(dataContainer.ownerId);
            builder.setPlaylistId(dataContainer.playlistId);
            addTracksRequest = builder.build().setCallback(new ApiCallback<AddToPlaylistRequest.Response>() {
                @Override
                public final void onError(final VKApiExecutionException exception) {
                    addTracksRequest = null;
                    L.d("vk", exception.toString());
                    notifyObservers(new Notifier<PlaylistModel.PlaylistModelObserver>() {
                        @Override
                        public final void notifyObserver(PlaylistModel.PlaylistModelObserver observer) {
                            observer.onTracksAttachError(PlaylistModelImpl.this, exception);
                        }
                    });
                }

                @Override
                public final void onSuccess(AddToPlaylistRequest.Response response) {
                    addTracksRequest = null;
                    // The server returns the updated playlist, which replaces the stored one.
                    setPlaylist(response.playlist);
                    // Server ids are mapped by position only when exactly one id came back per
                    // track. For example, 3 tracks and 3 ids give track i the id trackIds[i],
                    // while any other length leaves every id unchanged.
                    if (response.trackIds.length == tracks.size()) {
                        int index = 0;
                        for (MusicTrack track : tracks) {
                            track.updateIds(track.ownerId, response.trackIds[index++]);
                        }
                    }

                    // Each new track is inserted at index 0 in turn, so adding A then B puts B, A
                    // at the top. Tracks already in the list are removed from the caller's list,
                    // so observers receive only the ones added; that list is therefore mutated and
                    // must support removal.
                    if (dataContainer.tracks != null) {
                        for (Iterator iterator = tracks.iterator(); iterator.hasNext();) {
                            MusicTrack track = (MusicTrack)iterator.next();
                            if (dataContainer.tracks.contains(track)) {
                                iterator.remove();
                            } else {
                                dataContainer.tracks.add(0, track);
                            }
                        }
                    }

                    notifyObservers(new Notifier<PlaylistModel.PlaylistModelObserver>() {
                        @Override
                        public final void notifyObserver(PlaylistModel.PlaylistModelObserver observer) {
                            observer.onTracksAttached(PlaylistModelImpl.this, tracks);
                        }
                    });
                }
            }).exec();
        }
    }

    @Override
    public final int getOwnerId() {
        return dataContainer.ownerId;
    }

    /**
     * When all pages are loaded, a shuffled copy of the local list is played and the stored order
     * stays untouched. Otherwise up to 200 tracks are requested from the server with the access
     * key and passed to playTracks in the order received.
     */
    @Override
    public final void shuffle(@NonNull Context context) {
        if (!dataContainer.hasMore && dataContainer.tracks != null && !dataContainer.tracks.isEmpty()) {
            ArrayList tracks = new ArrayList(dataContainer.tracks);
            Collections.shuffle(tracks);
            this.getTrackQueue().playTracks(null, tracks, this.getPlayerRefer());
        } else {
            AudioGetRequest request = new AudioGetRequest(dataContainer.ownerId);
            request.putParam("playlist_id", dataContainer.playlistId);
            AudioGetRequest limitedRequest = request.offset(0).count(200);
            limitedRequest.putParam("access_key", dataContainer.accessKey);
            limitedRequest.build().setCallback(new SimpleApiCallback() {
                @Override
                public final void handleResult(Object result) {
                    VKList<MusicTrack> tracks = (VKList<MusicTrack>) result;
                    if (tracks != null && !tracks.isEmpty()) {
                        PlaylistModelImpl.this.getTrackQueue().playTracks(null, tracks, PlaylistModelImpl.this.getPlayerRefer());
                    }

                }
            }).withContext(context).exec();
        }

    }

    @Override
    public final void removeListener(@NonNull PlaylistModel.PlaylistModelObserver playlistModelObserver) {
        super.removeObserver(playlistModelObserver);
    }

    @Override
    public final boolean isUserPlaylist() {
        return AuthManager.isCurrentUser(dataContainer.ownerId);
    }

    @Override
    public final void shareBoom(Context context) {
        // Does nothing unless BoomHelper.isInstalled() is true.
        if (BoomHelper.isInstalled()) {
            boomHelper.openInBoom(context, dataContainer.playlistId, dataContainer.ownerId, dataContainer.accessKey, BoomHelper.From.PLAYLIST);
        }
    }

    @Override
    public final String getTitle() {
        return dataContainer.title;
    }

    @Override
    @Nullable
    public final Playlist getPlaylist() {
        return dataContainer.playlist;
    }

    @Override
    @Nullable
    public final List<MusicTrack> getTracks() {
        return dataContainer.tracks;
    }

    /**
     * The container is cached under the same key restoreState reads; the returned Bundle carries
     * only the two player states.
     */
    @Override
    @NonNull
    public final Bundle saveState() {
        CacheStorage.save("PLAYLIST_MODEL_DATA", Collections.singletonList(dataContainer));
        Bundle outState = new Bundle();
        PlayerStateHelper.saveStates(outState, trackQueue, notifier);
        return outState;
    }

    /**
     * Removes both listeners added in the constructor, disposes a pending page load and pauses
     * both players; the other request fields are not touched.
     */
    @Override
    public final void release() {
        notifier.removeListener(eventListener);
        MusicEventBus.unsubscribe(MusicEvent.class, playlistListener);
        if (tracksRequest != null) {
            tracksRequest.dispose();
        }

        PlayerStateHelper.pauseAll(trackQueue, notifier);
    }

    /**
     * Runs the base resume first, then stops both players through PlayerStateHelper.
     */
    @Override
    public final void resume() {
        super.resume();
        PlayerStateHelper.stopAll(trackQueue, notifier);
    }

    @Override
    public final int getTotalCount() {
        return dataContainer.count;
    }

    @Override
    public final boolean hasMore() {
        return dataContainer.hasMore;
    }

    /**
     * Reloads from offset 0 with title and playlist, asking for as many tracks as are already
     * loaded so the list keeps its length. After two pages count is 200; before any load count is
     * 0, so 100 is used.
     */
    @Override
    public final void refresh() {
        loadTracks(true, true, 0, dataContainer.count == 0 ? 100 : dataContainer.count);
    }

    /**
     * Requests the 100 tracks after the loaded count without refetching title or playlist object;
     * for example, with count 100 it asks for offset 100, count 100.
     */
    @Override
    public final void loadNextPage() {
        loadTracks(false, false, dataContainer.count, 100);
    }

    /**
     * Toggles follow state. With no link it follows the playlist and stores the returned link;
     * with a link it deletes the linked copy by that link's ids and clears the link. Both branches
     * report onFollowChanged or onFollowError, and the call is ignored with no playlist or while a
     * toggle is pending.
     */
    @Override
    public final void loadLink() {
        if (linkRequest == null && dataContainer.playlist != null) {
            if (dataContainer.playlist.link == null) {
                linkRequest = (new FollowPlaylistRequest(dataContainer.playlistId, dataContainer.ownerId, dataContainer.accessKey, getPlayerRefer())).setCallback(new ApiCallback<PlaylistLink>() {
                    @Override
                    public final void onError(final VKApiExecutionException exception) {
                        linkRequest = null;
                        L.d("vk", exception.toString());
                        notifyObservers(new Notifier<PlaylistModel.PlaylistModelObserver>() {
                            @Override
                            public final void notifyObserver(PlaylistModel.PlaylistModelObserver observer) {
                                observer.onFollowError(PlaylistModelImpl.this, exception);
                            }
                        });
                    }

                    @Override
                    public final void onSuccess(PlaylistLink link) {
                        linkRequest = null;
                        dataContainer.playlist.link = link;
                        notifyObservers(new Notifier<PlaylistModel.PlaylistModelObserver>() {
                            @Override
                            public final void notifyObserver(PlaylistModel.PlaylistModelObserver observer) {
                                observer.onFollowChanged(PlaylistModelImpl.this);
                            }
                        });
                    }
                }).exec();
            } else {
                linkRequest = (new DeletePlaylistRequest(dataContainer.playlist.link.playlistId, dataContainer.playlist.link.ownerId)).setCallback(new ApiCallback<Boolean>() {
                    @Override
                    public final void onError(final VKApiExecutionException exception) {
                        linkRequest = null;
                        L.d("vk", exception.toString());
                        notifyObservers(new Notifier<PlaylistModel.PlaylistModelObserver>() {
                            @Override
                            public final void notifyObserver(PlaylistModel.PlaylistModelObserver observer) {
                                observer.onFollowError(PlaylistModelImpl.this, exception);
                            }
                        });
                    }

                    @Override
                    public final void onSuccess(Boolean aBoolean) {
                        linkRequest = null;
                        dataContainer.playlist.link = null;
                        notifyObservers(new Notifier<PlaylistModel.PlaylistModelObserver>() {
                            @Override
                            public final void notifyObserver(PlaylistModel.PlaylistModelObserver observer) {
                                observer.onFollowChanged(PlaylistModelImpl.this);
                            }
                        });
                    }
                }).exec();
            }

        }
    }

    @Override
    public final boolean hasLink() {
        return dataContainer.playlist != null && dataContainer.playlist.link != null;
    }

    @Override
    public final boolean isEditable() {
        // Requires a loaded playlist whose type is not 2 and which is not read-only (the user's own, not a
        // followed copy).
        return dataContainer.playlist != null && dataContainer.playlist.type != Playlist.TYPE_SAVED && isUserPlaylist() && dataContainer.playlist.original == null;
    }

    /**
     * A TYPE_SAVED playlist is emptied locally by removing every saved track by its full id, and
     * deletion is reported at once. Any other playlist is deleted on the server and reported from
     * its callback. The call is ignored while a server delete is pending.
     */
    @Override
    public final void deletePlaylist() {
        if (reloadRequest == null) {
            if (dataContainer.playlist != null && dataContainer.playlist.type == Playlist.TYPE_SAVED) {
                List<String> ids = new ArrayList<>();
                for (SavedTrack track : AudioFacade.getSavedTracks()) {
                    ids.add(track.getFullId());
                }
                AudioFacade.removeSaved(ids.toArray(new String[0]));
                notifyObservers(new Notifier<PlaylistModel.PlaylistModelObserver>() {
                    @Override
                    public final void notifyObserver(PlaylistModel.PlaylistModelObserver observer) {
                        observer.onPlaylistDeleted(PlaylistModelImpl.this);
                    }
                });
            } else {
                reloadRequest = (new DeletePlaylistRequest(dataContainer.playlistId, dataContainer.ownerId)).setCallback(new ApiCallback<Boolean>() {
                    @Override
                    public final void onError(final VKApiExecutionException exception) {
                        reloadRequest = null;
                        L.d("vk", exception.toString());
                        notifyObservers(new Notifier<PlaylistModel.PlaylistModelObserver>() {
                            @Override
                            public final void notifyObserver(PlaylistModel.PlaylistModelObserver observer) {
                                observer.onPlaylistDeleteError(PlaylistModelImpl.this, exception);
                            }
                        });
                    }

                    @Override
                    public final void onSuccess(Boolean aBoolean) {
                        reloadRequest = null;
                        notifyObservers(new Notifier<PlaylistModel.PlaylistModelObserver>() {
                            @Override
                            public final void notifyObserver(PlaylistModel.PlaylistModelObserver observer) {
                                observer.onPlaylistDeleted(PlaylistModelImpl.this);
                            }
                        });
                    }
                }).exec();
            }

        }
    }

    @Override
    @NonNull
    public final PlayerModel getTrackQueue() {
        return trackQueue;
    }

    @Override
    @NonNull
    public final MusicPlayerModel getNotifier() {
        return notifier;
    }

    /**
     * Loads count tracks from offset and reports onPlaylistLoaded for offset 0 or onTracksLoaded
     * for a later page. A server error stores its message for getError and reports
     * onPlaylistLoadError in both cases. The call is ignored while a load is pending.
     */
    @SuppressLint("CheckResult")
    private void loadTracks(final boolean updateTitle, final boolean updatePlaylist, final int offset, final int count) {
        if (tracksRequest == null) {
            // Type 2 reads saved tracks from AudioFacade on an IO thread and handles them on the
            // main thread. This path never stores a disposable in tracksRequest, so the pending
            // check does not hold it back.
            if (dataContainer.playlistType == 2) {
                tracksRequest = null;
                io.reactivex.Observable.fromCallable(new Callable() {
                    @Override
                    public final Object call() throws Exception {
                        List<SavedTrack> tracks = AudioFacade.getSavedTracks();
                        if (tracks != null) {
                            // The model gets its own list, so later edits to dataContainer.tracks
                            // do not change the list AudioFacade returned.
                            ArrayList copy = new ArrayList();
                            copy.addAll(tracks);
                            return copy;
                        } else {
                            // A null result becomes an empty list, so the screen gets a loaded but
                            // empty playlist.
                            return new ArrayList();
                        }
                    }
                }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new io.reactivex.functions.Consumer() {
                    @Override
                    public final void accept(Object o) throws Exception {
                        final ArrayList data = (ArrayList)o;
                        tracksRequest = null;
                        if (updateTitle) {
                            // For saved tracks the title is the current user's name.
                            dataContainer.title = AuthManager.getCurrentUser().getName();
                        }

                        dataContainer.tracks = data;
                        dataContainer.hasMore = false;
                        // Builds a local playlist titled from resources with type TYPE_SAVED, so
                        // isEditable returns false and deletePlaylist takes its local branch.
                        dataContainer.playlist = new Playlist(AppContextHolder.context.getString(R.string.music_saved_playlist), AuthManager.getCurrentUser().getUid(), Playlist.TYPE_SAVED);
                        // With no pages on this path, a non-zero offset still passes the whole
                        // list to onTracksLoaded.
                        if (offset == 0) {
                            notifyObservers(new Notifier<PlaylistModel.PlaylistModelObserver>() {
                                @Override
                                public final void notifyObserver(PlaylistModel.PlaylistModelObserver observer) {
                                    observer.onPlaylistLoaded(PlaylistModelImpl.this);
                                }
                            });
                        } else {
                            notifyObservers(new Notifier<PlaylistModel.PlaylistModelObserver>() {
                                @Override
                                public final void notifyObserver(PlaylistModel.PlaylistModelObserver observer) {
                                    observer.onTracksLoaded(PlaylistModelImpl.this, dataContainer.tracks);
                                }
                            });
                        }

                    }
                });
            } else {
                // Every other type is fetched from the server by playlist id, owner and access
                // key, with title and playlist object included only when requested.
                final GetPlaylistRequest.Builder req = new GetPlaylistRequest.Builder(dataContainer.playlistId, dataContainer.ownerId, getPlayerRefer());
                tracksRequest = req.needTitle(updateTitle).needPlaylist(updatePlaylist).offset(offset).count(count).accessKey(dataContainer.accessKey).build().setCallback(new ApiCallback<GetPlaylistRequest.Result>() {
                    @Override
                    public final void onError(final VKApiExecutionException exception) {
                        tracksRequest = null;
                        L.d("vk", exception.toString());
                        // Stored so getError can return it after the callback.
                        dataContainer.errorMessage = exception.getMessage();
                        if (offset == 0) {
                            notifyObservers(new Notifier<PlaylistModel.PlaylistModelObserver>() {
                                @Override
                                public final void notifyObserver(PlaylistModel.PlaylistModelObserver observer) {
                                    observer.onPlaylistLoadError(PlaylistModelImpl.this, exception);
                                }
                            });
                        } else {
                            notifyObservers(new Notifier<PlaylistModel.PlaylistModelObserver>() {
                                @Override
                                public final void notifyObserver(PlaylistModel.PlaylistModelObserver observer) {
                                    observer.onPlaylistLoadError(PlaylistModelImpl.this, exception);
                                }
                            });
                        }

                    }

                    @Override
                    public final void onSuccess(final GetPlaylistRequest.Result response) {
                        tracksRequest = null;
                        if (updateTitle) {
                            dataContainer.title = response.title;
                        }

                        if (updatePlaylist) {
                            dataContainer.playlist = response.playlist;
                        }

                        if (offset == 0) {
                            // A first page can only clear hasMore: an empty page sets it false,
                            // otherwise it keeps its old value. Count becomes the requested count,
                            // not the number returned; for example, a refresh asking for 200 that
                            // returns 150 tracks still sets count to 200. The track list is
                            // replaced.
                            dataContainer.hasMore &= !response.tracks.isEmpty();
                            dataContainer.count = count;
                            dataContainer.tracks = response.tracks;
                        } else {
                            // A later page sets hasMore from whether it was empty. Only a
                            // non-empty page moves count to offset + count and appends, so offset
                            // 100 with count 100 gives count 200. An empty page leaves count and
                            // tracks unchanged.
                            dataContainer.hasMore = !response.tracks.isEmpty();
                            if (dataContainer.hasMore) {
                                dataContainer.count = offset + count;
                                dataContainer.tracks.addAll(response.tracks);
                            }
                        }

                        // Observers learn the new state only after the container is updated, so
                        // their getters already see it.
                        if (offset == 0) {
                            notifyObservers(new Notifier<PlaylistModel.PlaylistModelObserver>() {
                                @Override
                                public final void notifyObserver(PlaylistModel.PlaylistModelObserver observer) {
                                    observer.onPlaylistLoaded(PlaylistModelImpl.this);
                                }
                            });
                        } else {
                            notifyObservers(new Notifier<PlaylistModel.PlaylistModelObserver>() {
                                @Override
                                public final void notifyObserver(PlaylistModel.PlaylistModelObserver observer) {
                                    observer.onTracksLoaded(PlaylistModelImpl.this, response.tracks);
                                }
                            });
                        }

                    }
                }).exec();
            }

        }
    }

    @Override
    public final boolean canShare() {
        // Null-checked first so PlaylistUtils.canShare is called only with a loaded playlist.
        return dataContainer.playlist != null && PlaylistUtils.canShare(dataContainer.playlist);
    }

    @Override
    public final void download(@NonNull Context context) {
        // Saves every loaded track on the device, as a track's own download does.
        if (dataContainer.tracks != null) {
            for (MusicTrack track : dataContainer.tracks) {
                notifier.downloadTrack(track, context, getPlayerRefer());
            }
        }
    }

    @Override
    @Nullable
    public final String getError() {
        return dataContainer.errorMessage;
    }

    /**
     * Only onPlaylistTrackChanged acts: when the changed playlist equals the one shown and tracks
     * are loaded, it adopts that playlist object and removes the track from the local list. Every
     * other callback is empty.
     */
    private final MusicPlayerModel.MusicPlayerListener eventListener = new MusicPlayerModel.MusicPlayerListener() {
        @Override
        public final void onTrackChanged(@NonNull MusicPlayerModel model, @NonNull MusicTrack track) {
        }

        @Override
        public final void onPlaylistTrackChanged(@NonNull MusicPlayerModel model, @NonNull Playlist playlist, @NonNull MusicTrack track) {
            if (playlist.equals(getPlaylist()) && dataContainer.tracks != null) {
                setPlaylist(playlist);
                dataContainer.tracks.remove(track);
            }
        }

        @Override
        public final void onPlaylistChanged(@NonNull MusicPlayerModel model, @NonNull Playlist playlist) {
        }

        @Override
        public final void onQueueError(@NonNull MusicPlayerModel model, @NonNull VKApiExecutionException error) {
        }

        @Override
        public final void onPauseError(@NonNull MusicPlayerModel model, @NonNull VKApiExecutionException error) {
        }

        @Override
        public final void onPlayerError(@NonNull MusicPlayerModel model, @NonNull VKApiExecutionException error) {
        }

        @Override
        public final void onTrackRemoved(@NonNull MusicPlayerModel model, @NonNull MusicTrack track) {
        }

        @Override
        public final void onTrackRemoveError(@NonNull MusicPlayerModel model, @NonNull VKApiExecutionException error) {
        }

        @Override
        public final void onTrackSaved(@NonNull MusicPlayerModel model, @NonNull MusicTrack track) {
        }

        @Override
        public final void onTrackSaveError(@NonNull MusicPlayerModel model, @NonNull VKApiExecutionException error) {
        }

        @Override
        public final void onTrackLoaded(@NonNull MusicPlayerModel model, @NonNull MusicTrack track) {
        }

        @Override
        public final void onTrackLoadError(@NonNull MusicPlayerModel model, @NonNull VKApiExecutionException error) {
        }
    };

    /**
     * Seeds the container from the arguments, builds both player models and subscribes the two
     * listeners that release removes. A null playerRefer makes getPlayerRefer fall back to the
     * owner-based choice.
     */
    public PlaylistModelImpl(int ownerId, int playlistId, int playlistType, @Nullable Playlist playlist, String access, @Nullable PlayerRefer playerRefer) {
        dataContainer.ownerId = ownerId;
        dataContainer.playlistId = playlistId;
        dataContainer.playlistType = playlistType;
        dataContainer.playlist = playlist;
        dataContainer.accessKey = access;
        dataContainer.playerRefer = playerRefer;
        trackQueue = new MusicPlayerModel2();
        notifier = new TrackActionsModel();
        notifier.addListener(eventListener);
        MusicEventBus.subscribe(MusicEvent.class, playlistListener);
    }

    /**
     * On any MusicEvent, a type 1 playlist owned by the current user reports onPlaylistDeleted;
     * the event's contents are not read, and every other playlist ignores events.
     */
    class PlaylistEventHandler implements MusicEventListener<MusicEvent> {
        @Override
        public final void onEvent(MusicEvent event) {
            if (dataContainer.playlistType == 1) {
                if (AuthManager.isCurrentUser(dataContainer.ownerId)) {
                    notifyObservers(new Notifier<PlaylistModel.PlaylistModelObserver>() {
                        @Override
                        public final void notifyObserver(PlaylistModel.PlaylistModelObserver observer) {
                            observer.onPlaylistDeleted(PlaylistModelImpl.this);
                        }
                    });
                }
            }

        }

        PlaylistEventHandler() {
        }
    }
}
