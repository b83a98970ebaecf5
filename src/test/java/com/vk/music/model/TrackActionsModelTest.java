/*
 * Exercises TrackActionsModel's server-backed actions through a MusicPlayerListener that logs each
 * callback as a string, and also its saved-tracks actions, which need no waiting. The static await
 * is the polling helper that the other tests in these files reuse. Each server action here is
 * awaited by the growing size of the log before the next one starts, so the events arrive in
 * request order.
 */
package com.vk.music.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.annotation.NonNull;

import com.renrero.next.ApiServerTest;
import com.renrero.next.audio.AudioFacade;
import com.renrero.next.audio.MusicTrack;
import com.renrero.next.audio.player.PlayerRefer;
import com.vk.im.api.exceptions.VKApiExecutionException;
import com.vk.music.dto.Playlist;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The track menu's actions: adding a track to my music and to a playlist, deleting it from both, and keeping it in
 * the saved tracks.
 */
public class TrackActionsModelTest extends ApiServerTest {
    private final List<String> heard = new ArrayList<>();

    private final MusicPlayerModel.MusicPlayerListener listener = new MusicPlayerModel.MusicPlayerListener() {
        public void onTrackChanged(@NonNull MusicPlayerModel m, @NonNull MusicTrack t) { heard.add("added " + t.getFullId()); }
        public void onTrackRemoved(@NonNull MusicPlayerModel m, @NonNull MusicTrack t) { heard.add("deleted " + t.getFullId()); }
        // The playlist's count is logged, so the event shows how many tracks the playlist holds
        // after the change.
        public void onPlaylistChanged(@NonNull MusicPlayerModel m, @NonNull Playlist p) { heard.add("in playlist " + p.count); }
        public void onPlaylistTrackChanged(@NonNull MusicPlayerModel m, @NonNull Playlist p, @NonNull MusicTrack t) { heard.add("out of playlist " + p.count); }
        public void onTrackSaved(@NonNull MusicPlayerModel m, @NonNull MusicTrack t) { }
        public void onTrackLoaded(@NonNull MusicPlayerModel m, @NonNull MusicTrack t) { }
        public void onTrackSaveError(@NonNull MusicPlayerModel m, @NonNull VKApiExecutionException e) { heard.add("error"); }
        public void onTrackRemoveError(@NonNull MusicPlayerModel m, @NonNull VKApiExecutionException e) { heard.add("error"); }
        public void onTrackLoadError(@NonNull MusicPlayerModel m, @NonNull VKApiExecutionException e) { heard.add("error"); }
        public void onQueueError(@NonNull MusicPlayerModel m, @NonNull VKApiExecutionException e) { heard.add("error"); }
        public void onPauseError(@NonNull MusicPlayerModel m, @NonNull VKApiExecutionException e) { heard.add("error"); }
        public void onPlayerError(@NonNull MusicPlayerModel m, @NonNull VKApiExecutionException e) { heard.add("error"); }
    };

    private static MusicTrack track(int ownerId, int id) {
        MusicTrack track = new MusicTrack();
        track.setIds(ownerId, id);
        return track;
    }

    /**
     * Polls up to 400 times, idling the main looper and then sleeping 25 ms, about 10 s in all;
     * the final assert fails the test if the condition never held. Idling first lets results
     * posted to the main thread arrive before each check.
     */
    public static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 400 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue(condition.call());
    }

    @Test
    public void addsAFoundTrackToMyMusicAndAPlaylistThenDeletesItFromBoth() throws Exception {
        signIn(1);
        TrackActionsModel model = new TrackActionsModel();
        model.addListener(listener);
        // The track is owned by -2, not by the account; after it is added, its full id starts with
        // "1_", showing the added copy belongs to owner 1.
        MusicTrack found = track(-2, 1);
        Playlist favourites = new Playlist("Favourites", 1, Playlist.TYPE_PLAYLIST);
        favourites.id = 1;

        assertTrue(model.isTrackLoaded(found));
        model.addTrack(found, null, PlayerRefer.SEARCH);
        await(() -> heard.size() == 1);
        String mine = found.getFullId();
        assertEquals("added " + mine, heard.get(0));
        assertTrue(mine.startsWith("1_"));
        assertTrue(model.isTrackPlaying(found));

        model.addTrack(found, favourites, PlayerRefer.SEARCH);
        await(() -> heard.size() == 2);
        model.deleteTrack(found, favourites);
        await(() -> heard.size() == 3);
        model.deleteTrack(found, null);
        await(() -> heard.size() == 4);
        // The counts 3 after adding and 2 after deleting come from the server's answers; the last
        // event removes the track from my music.
        assertEquals("[added " + mine + ", in playlist 3, out of playlist 2, deleted " + mine + "]", heard.toString());
        // After both deletions the track object is marked deleted but still counts as loaded.
        assertTrue(found.deleted);
        assertTrue(model.isTrackLoaded(found));
    }

    @Test
    public void keepsATrackInTheSavedTracksUntilItIsRemoved() {
        signIn(1);
        TrackActionsModel model = new TrackActionsModel();
        MusicTrack track = track(1, 2);
        track.title = "Morning";

        // Saving and removing act directly on AudioFacade's saved tracks, so the checks follow
        // each call without await.
        model.downloadTrack(track, RuntimeEnvironment.getApplication(), PlayerRefer.MY_MUSIC);
        assertTrue(model.isTrackSaved(track));
        assertEquals("Morning", AudioFacade.getSavedTracks().get(0).title);

        model.removeTrack(track);
        assertFalse(model.isTrackSaved(track));
        assertTrue(AudioFacade.getSavedTracks().isEmpty());
    }
}
