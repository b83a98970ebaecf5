/*
 * Drives a PlaylistMenuPresenter through follow, unfollow and a repeated unfollow of a playlist
 * while signed in as user 2, recording each listener callback as a string in heard. The presenter
 * reports results through callbacks that arrive later, so each step waits until heard has grown by
 * one before checking the newest entry and the playlist's link field. The steps must run in this
 * order: the last remove is expected to fail only because the previous one already cleared the
 * follow.
 */
package com.vk.music.playlist.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.annotation.NonNull;

import com.renrero.next.ApiServerTest;
import com.renrero.next.audio.player.PlayerRefer;
import com.vk.im.api.exceptions.VKApiExecutionException;
import com.vk.music.dto.Playlist;
import com.vk.music.model.TrackActionsModelTest;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/**
 * The playlist menu: another user's playlist is added to my music (followed) and removed again; a playlist that is
 * neither mine nor followed can't be deleted.
 */
public class PlaylistMenuPresenterTest extends ApiServerTest {
    /**
     * Callback log in arrival order; the waits key on its size, so each presenter call is expected
     * to add exactly one entry.
     */
    private final List<String> heard = new ArrayList<>();

    /**
     * Turns each of the four callbacks into a string; the delete error keeps the API error code so
     * the test can tell which failure came back.
     */
    private final PlaylistAction.PlaylistActionListener listener = new PlaylistAction.PlaylistActionListener() {
        public void onAddSuccess(@NonNull PlaylistAction a, @NonNull Playlist p) { heard.add("added"); }
        public void onAddError(@NonNull PlaylistAction a, @NonNull VKApiExecutionException e) { heard.add("add error"); }
        public void onDeleteSuccess(@NonNull PlaylistAction a, @NonNull Playlist p) { heard.add("deleted"); }
        public void onDeleteError(@NonNull PlaylistAction a, @NonNull VKApiExecutionException e) { heard.add("delete error " + e.getCode()); }
    };

    @Test
    public void followsAnotherUsersPlaylistAndUnfollowsIt() throws Exception {
        // User 2 is signed in, so the playlist built below with 1 as its owner-like second
        // argument belongs to someone else.
        signIn(2);
        PlaylistMenuPresenter presenter = new PlaylistMenuPresenter(PlayerRefer.DEFAULT);
        presenter.addListener(listener);
        Playlist favourites = new Playlist("Favourites", 1, Playlist.TYPE_PLAYLIST);
        favourites.id = 1;

        assertTrue(presenter.canAdd(favourites));
        presenter.add(favourites);
        TrackActionsModelTest.await(() -> heard.size() == 1);
        assertEquals("added", heard.get(0));
        // After the add, the playlist's link records the signed-in user 2 as owner, and canAdd
        // turns false because the playlist is already followed.
        assertEquals(2, favourites.link.ownerId);
        assertFalse(presenter.canAdd(favourites));

        presenter.remove(favourites);
        TrackActionsModelTest.await(() -> heard.size() == 2);
        assertEquals("deleted", heard.get(1));
        // Unfollowing drops the link entirely rather than leaving it pointing at the removed copy.
        assertNull(favourites.link);

        // With no link left, a second removal must fail on the server; the listener turns it into
        // a delete error carrying code 15.
        presenter.remove(favourites);
        TrackActionsModelTest.await(() -> heard.size() == 3);
        assertEquals("delete error 15", heard.get(2));
    }
}
