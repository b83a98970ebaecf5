/*
 * Exercises the music requests against the test server, running each one synchronously through
 * run. run hands a Result callback to buildCall and returns it with either value or error set.
 * Tracks are built by track from an owner and an id only. Accounts 1 and 2 take turns as the
 * caller, and the tests rely on the server's seeded tracks, playlists and catalog.
 */
package com.renrero.next.api.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.renrero.next.ApiServerTest;
import com.renrero.next.audio.MusicTrack;
import com.renrero.next.audio.player.PlayerRefer;
import com.renrero.next.data.VKList;
import com.vk.api.base.ApiCallback;
import com.vk.api.base.ApiRequest;
import com.vk.im.api.exceptions.VKApiExecutionException;
import com.vk.music.dto.PlaylistLink;
import com.vk.music.dto.Section;

import org.junit.Test;

import java.util.Collections;
import java.util.List;

/**
 * The music requests add, delete and follow on the server the app is pointed at, and read tracks.
 */
public class AudioRequestsTest extends ApiServerTest {

    /**
     * A callback that keeps the outcome. Tests read value after a success or error after a
     * failure, and the other field stays null.
     */
    private static final class Result<T> implements ApiCallback<T> {
        T value;
        VKApiExecutionException error;

        @Override
        public void onSuccess(T result) {
            value = result;
        }

        @Override
        public void onError(VKApiExecutionException e) {
            error = e;
        }
    }

    /**
     * Runs the request on the calling thread, so the Result is filled by the time it returns. The
     * request is raw, so callers choose T with an explicit type argument; a wrong T shows up as a
     * ClassCastException only when value is used.
     */
    @SuppressWarnings("unchecked")
    private static <T> Result<T> run(ApiRequest request) {
        Result<T> result = new Result<>();
        request.buildCall(result).runSync();
        return result;
    }

    /**
     * Builds a track that carries only its owner and id, which is all the add, delete, restore and
     * playlist requests below are given.
     */
    private static MusicTrack track(int ownerId, int id) {
        MusicTrack track = new MusicTrack();
        track.setIds(ownerId, id);
        return track;
    }

    @Test
    public void addsATrackToMyMusicAndDeletesIt() {
        signIn(1);
        // Adds the community track -2_1 to account 1's music. The returned value is the new id,
        // and the copy is read back under owner 1 as "1_" plus that id.
        int id = AudioRequestsTest.<Integer>run(new AddAudioRequest(track(-2, 1), PlayerRefer.SEARCH)).value;
        List<MusicTrack> mine = AudioRequestsTest.<List<MusicTrack>>run(new GetAudiosByIdRequest(Collections.singletonList("1_" + id))).value;
        assertEquals("Highway", mine.get(0).title);

        assertTrue(AudioRequestsTest.<Boolean>run(new DeleteAudioRequest(track(1, id))).value);
        // Deleting the community's original instead of account 1's copy fails with error code 15.
        assertEquals(15, run(new DeleteAudioRequest(track(-2, 1))).error.getCode());
    }

    @Test
    public void getsRecommendations() {
        signIn(1);
        VKList<MusicTrack> recommended = AudioRequestsTest.<VKList<MusicTrack>>run(new GetRecommendationsRequest(1, "1_1")).value;
        for (MusicTrack track : recommended) {
            assertFalse(track.ownerId == 1);
        }
        // This is checked after the loop, because an empty list would let the loop pass while
        // testing nothing.
        assertFalse(recommended.isEmpty());
    }

    @Test
    public void readsTheCatalogItsSearchAndABlock() {
        signIn(1);
        VKList<Section> catalog = AudioRequestsTest.<VKList<Section>>run(new GetCatalogRequest.GetCatalogBuilder(PlayerRefer.SECTIONS).build()).value;
        // In the seeded catalog, index 1 holds the playlists section.
        Section playlists = catalog.get(1);
        assertEquals(Section.Type.playlists, playlists.type);
        assertEquals("Anna", playlists.playlists.get(0).owner.getName());

        VKList<Section> found = AudioRequestsTest.<VKList<Section>>run(new GetCatalogRequest.GetCatalogBuilder(PlayerRefer.SEARCH).setQuery("highway").build()).value;
        assertEquals("Highway", found.get(0).tracks.get(0).title);

        // The block named my is read as plain tracks, and account 1 has two of them.
        VKList<MusicTrack> mine = AudioRequestsTest.<VKList<MusicTrack>>run(new CatalogBlockRequests.CatalogBlockBuilder("my").toTracksRequest()).value;
        assertEquals(2, mine.size());
    }

    @Test
    public void followsAPlaylistAsACopyOfMine() {
        signIn(2);
        // Account 2 follows account 1's playlist 1, which yields a copy owned by the follower.
        // That is why ownerId is 2, and why the delete targets owner 2.
        PlaylistLink link = AudioRequestsTest.<PlaylistLink>run(new FollowPlaylistRequest(1, 1, null, PlayerRefer.SEARCH)).value;
        assertEquals(2, link.ownerId);
        assertTrue(AudioRequestsTest.<Boolean>run(new DeletePlaylistRequest(link.playlistId, 2)).value);
    }

    @Test
    public void addsToAPlaylistRemovesFromItAndRestoresADeletedTrack() {
        signIn(1);
        AddToPlaylistRequest.Response added = AudioRequestsTest.<AddToPlaylistRequest.Response>run(
                new AddToPlaylistRequest.Builder().setOwnerId(1).setPlaylistId(1).setTrack(track(-2, 1)).build()).value;
        // Adding one track raises playlist 1's count from 2 to 3, and the response returns one id
        // per added track.
        assertEquals(3, added.playlist.count);
        assertEquals(1, added.trackIds.length);

        RemoveFromPlaylistRequest.Response removed = AudioRequestsTest.<RemoveFromPlaylistRequest.Response>run(
                new RemoveFromPlaylistRequest.Builder().setOwnerId(1).setPlaylistId(1).setTrack(track(-2, 1)).build()).value;
        assertEquals(2, removed.playlist.count);
        // Removing a track from a playlist that account 1 does not own fails with error code 15.
        assertEquals(15, run(new RemoveFromPlaylistRequest.Builder().setOwnerId(-2).setPlaylistId(1).setTrack(track(1, 1)).build()).error.getCode());

        assertTrue(AudioRequestsTest.<Boolean>run(new DeleteAudioRequest(track(1, 1))).value);
        // Restoring the track deleted just before returns 1, and a second restore of the same
        // track fails with error code 100.
        assertEquals(1, (int) AudioRequestsTest.<Integer>run(new RestoreAudioRequest(track(1, 1))).value);
        assertEquals(100, run(new RestoreAudioRequest(track(1, 1))).error.getCode());
    }

    @Test
    public void hintsTheSearchesMostAskedFor() {
        signIn(1);
        // Highway and highway with a trailing space end up as the single hint highway, so the two
        // spellings are folded into one query, which leads morning, searched once.
        for (String query : new String[]{"Highway", "morning", "highway "}) {
            run(new GetCatalogRequest.GetCatalogBuilder(PlayerRefer.SEARCH).setQuery(query).build());
        }
        VKList<String> hints = AudioRequestsTest.<VKList<String>>run(new PopularSearchRequest(1)).value;
        assertEquals(Collections.singletonList("highway"), hints);
    }

    @Test
    public void readsAPlaylistPageWithItsOwnerAndAnOwnersMusicShuffled() {
        signIn(2);
        // Offset 1 skips the first of playlist 1's two tracks, so one is left. needTitle and
        // needPlaylist add the owner's full name and the playlist's own title to the page.
        GetPlaylistRequest.Result page = AudioRequestsTest.<GetPlaylistRequest.Result>run(new GetPlaylistRequest.Builder(1, 1, PlayerRefer.SEARCH)
                .needTitle(true).needPlaylist(true).offset(1).count(5).build()).value;
        assertEquals("Anna Petrova", page.title);
        assertEquals("Favourites", page.playlist.title);
        assertEquals("Evening", page.tracks.get(0).title);
        assertEquals(1, page.tracks.size());

        // Shuffling still returns both of owner 1's tracks when count allows 200.
        VKList<MusicTrack> shuffled = AudioRequestsTest.<VKList<MusicTrack>>run(new AudioGetRequest(1).offset(0).count(200).shuffle().build()).value;
        assertEquals(2, shuffled.size());
    }

    @Test
    public void readsAnOwnersMusicPageWithItsHeaderAndPlaylists() {
        signIn(2);
        // With count 1 the page holds one track, while getTotal still reports the owner's two, the
        // same number the subtitle states.
        AudioPageRequests.Response page = AudioRequestsTest.<AudioPageRequests.Response>run(new AudioPageRequests.Builder(1)
                .withHeader(true).withPlaylists(true).offset(0).count(1).build()).value;
        assertEquals("Anna Petrova", page.title);
        assertEquals("Anna", page.ownerName);
        assertEquals("2 tracks", page.subtitle);
        assertEquals("Favourites", page.playlists.get(0).title);
        assertEquals(1, page.tracks.size());
        assertEquals(2, page.tracks.getTotal());
    }
}
