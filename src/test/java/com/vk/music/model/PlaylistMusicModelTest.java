/*
 * Loads a PlaylistMusicModel for owner 1 through a listener that logs each callback, asks for the
 * next page, and then deletes a track through a separate TrackActionsModel. Each step waits for
 * exactly one more logged event before checking the model. The third event shows that the page
 * model hears about a deletion made by another model.
 */
package com.vk.music.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.support.annotation.NonNull;

import com.renrero.next.ApiServerTest;
import com.renrero.next.audio.MusicTrack;
import com.vk.im.api.exceptions.VKApiExecutionException;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/**
 * My music page: its header, playlists and tracks come from the server a page at a time, and a track deleted from
 * my music leaves the page.
 */
public class PlaylistMusicModelTest extends ApiServerTest {
    private final List<String> heard = new ArrayList<>();

    private final MusicDataSource.MusicDataListener listener = new MusicDataSource.MusicDataListener() {
        public void onModelUpdated(@NonNull MusicDataSource model) { heard.add("loaded"); }
        public void onModelError(@NonNull MusicDataSource model, @NonNull VKApiExecutionException e) { heard.add("error"); }
        public void onTracksLoaded(@NonNull MusicDataSource model, @NonNull List<MusicTrack> tracks) { heard.add("page " + tracks.size()); }
    };

    @Test
    public void loadsMyMusicPageByPageAndDropsADeletedTrack() throws Exception {
        signIn(1);
        PlaylistMusicModel model = new PlaylistMusicModel(1, "My music", null);
        model.attachView(listener);
        model.loadFirstPage();
        TrackActionsModelTest.await(() -> heard.size() == 1);
        assertEquals("[loaded]", heard.toString());
        assertEquals("Favourites", model.getPlaylists().get(0).title);
        assertEquals(2, model.getTracks().size());
        assertEquals("Evening", model.getTracks().get(0).title);

        model.loadNextPage();
        TrackActionsModelTest.await(() -> heard.size() == 2);
        // The second page comes back with zero tracks and hasNextPage turns false, so the two
        // tracks already shown were the whole list.
        assertEquals("page 0", heard.get(1));
        assertFalse(model.hasNextPage());

        MusicTrack evening = model.getTracks().get(0);
        // A null playlist means the track is deleted from my music; the page then keeps only
        // Morning.
        new TrackActionsModel().deleteTrack(evening, null);
        TrackActionsModelTest.await(() -> heard.size() == 3);
        assertEquals(1, model.getTracks().size());
        assertEquals("Morning", model.getTracks().get(0).title);
        model.release();
    }
}
