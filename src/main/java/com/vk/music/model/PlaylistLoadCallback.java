/*
 * Applies one audio-page response to PlaylistMusicModel's dataContainer and notifies the model's
 * observers. An offset of 0 marks a first load that replaces the tracks; any other offset marks a
 * page appended to them. The refresh and loadPlaylists flags, copied from the request, decide
 * whether header texts and playlists are taken from the response. Both the result and the error
 * path clear model.loadRequest, so a new request may start.
 */
package com.vk.music.model;

import android.text.TextUtils;

import com.vk.im.api.exceptions.VKApiExecutionException;
import com.renrero.next.api.SimpleApiCallback;
import com.renrero.next.api.audio.AudioPageRequests;
import com.renrero.next.data.VKList;
import com.renrero.next.mods.audio.AudioMod;
import com.renrero.next.utils.L;

final class PlaylistLoadCallback extends SimpleApiCallback {
    final PlaylistMusicModel model;
    final boolean refresh;
    final boolean loadPlaylists;
    final int offset;
    final int count;
    PlaylistLoadCallback(PlaylistMusicModel model, boolean refresh, boolean loadPlaylists, int offset, int count) {
        this.model = model;
        this.refresh = refresh;
        this.loadPlaylists = loadPlaylists;
        this.offset = offset;
        this.count = count;
    }

    @Override
    public final void handleError(VKApiExecutionException exc) {
        model.loadRequest = null;
        L.d("vk", exc.toString());

        // When this returns true, the failure is reported to observers as an ordinary load and
        // dataContainer.error is left unchanged.
        if(AudioMod.loadSaved(model)) {
            model.notifyObservers(new PlaylistsLoadedNotifier(this));
        } else {
            model.dataContainer.error = exc.getMessage();

            // Offset 0 means nothing of this load has been applied yet, so the error is reported
            // for the whole load rather than for one page.
            if(offset == 0) {
                model.notifyObservers(new PlaylistsLoadErrorNotifier(this, exc));
            } else {
                model.notifyObservers(new PlaylistsPageErrorNotifier(this, exc));
            }
        }
    }

    @Override
    public final void handleResult(Object result) {
        AudioPageRequests.Response response = (AudioPageRequests.Response) result;
        model.loadRequest = null;

        if(refresh) {
            // Empty texts from the server do not overwrite values already held, such as a title
            // given to the model's constructor.
            if(!TextUtils.isEmpty(response.title)) {
                model.dataContainer.title = response.title;
            }
            if(!TextUtils.isEmpty(response.ownerName)) {
                model.dataContainer.ownerName = response.ownerName;
            }
            if(!TextUtils.isEmpty(response.subtitle)) {
                model.dataContainer.subtitle = response.subtitle;
            }
        }
        if(loadPlaylists) {
            // The pinned playlist is put at index 0, ahead of the rest. A list is created when the
            // response had none, so a response carrying only a pinned playlist yields a one-item
            // list.
            if(response.pinnedPlaylist != null) {
                if(response.playlists == null) {
                    response.playlists = new VKList<>();
                }
                response.playlists.add(0, response.pinnedPlaylist);
            }
            model.dataContainer.playlists = response.playlists;
            model.dataContainer.description = response.playlists != null ? response.playlists.getNextFrom() : null;
        }
        if(offset == 0) {
            // The first page only narrows hasMore: it stays true only if it was true and the page
            // has tracks. loadedCount records the requested count, for example 100, or 300 when a
            // reload asked for 300.
            model.dataContainer.hasMore &= !response.tracks.isEmpty();
            model.dataContainer.loadedCount = count;
            model.dataContainer.tracks = response.tracks;
            model.dataContainer.notifications = response.notifications;
            model.notifyObservers(new PlaylistsLoadedNotifier(this));
        } else {
            // On a later page, an empty page ends paging and leaves tracks and loadedCount
            // untouched. Otherwise loadedCount becomes offset + count: offset 100 with count 100
            // gives 200, which loadNextPage sends as the next offset.
            model.dataContainer.hasMore = !response.tracks.isEmpty();
            if(model.dataContainer.hasMore) {
                model.dataContainer.loadedCount = (offset + count);
                model.dataContainer.tracks.addAll(response.tracks);
            }
            model.notifyObservers(new PlaylistListenerNotifier(this, response));
        }
    }
}
