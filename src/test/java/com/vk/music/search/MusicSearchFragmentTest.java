/*
 * Runs the music search screen in Robolectric activities signed in as user 1, each time hosting
 * MusicSearchFragment built with a query. One test creates two playlists through the API first,
 * searches, changes the query in the search view, and then opens a second screen with a query
 * expected to match nothing. Another follows a track's menu to the artist page by turning the
 * started intent into an activity; the last digs into the first section's inner track list, plays
 * its second track and opens its menu. Waits poll with layOut so each check sees freshly bound
 * views.
 */
package com.vk.music.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.renrero.next.ApiServerTest;
import com.renrero.next.R;
import com.renrero.next.audio.AudioFacade;
import com.renrero.next.audio.player.PlayerState;
import com.vk.core.view.ModernSearchView;
import com.vk.music.model.TrackActionsModelTest;
import com.vk.music.sections.types.SectionViewHolder;
import com.vk.navigation.DefaultNavigationDelegateTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The music search, opened with a query as the app's links open it: the server's catalogue answers with a section of
 * the tracks found; a touch on one plays the section from it, its menu is the track menu, whose "Go to artist" opens
 * the artist's page with the artist's tracks. Tracks and playlists found show together; nothing found says so.
 */
public class MusicSearchFragmentTest extends ApiServerTest {

    /** The search screen opened for the query, in a new activity. */
    private static AppCompatActivity search(String query) {
        // commitNow attaches the fragment synchronously, so callers can search its views as soon
        // as this returns.
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new MusicSearchFragment.SearchFragmentBuilder().withQuery(query).createFragment()).commitNow();
        return activity;
    }


    @Test
    public void showsTheTracksAndPlaylistsFoundOrThatNothingWas() throws Exception {
        signIn(1);
        // Both titles contain "evening" but only one contains "quiet", so the changed query is
        // expected to show a different set of playlists.
        api(1, "audio.createPlaylist", "title=Quiet+evenings");
        api(1, "audio.createPlaylist", "title=Evening+drive");
        AppCompatActivity activity = search("quiet");
        View found = activity.getWindow().getDecorView();
        // Waiting for both a playlist and the track Morning shows that tracks and playlists found
        // arrive on the same screen.
        TrackActionsModelTest.await(() -> findText(layOut(found), "Quiet evenings") != null && findText(found, "Morning") != null);
        // Another word: one track and two playlists, in the sections the first answer's rows went back from.
        ((ModernSearchView) activity.findViewById(R.id.music_search_view)).setQuery("evening");
        // The wait ends only once the new playlist shows and Morning is gone, so results still on
        // screen from the first query can't satisfy it.
        TrackActionsModelTest.await(() -> findText(layOut(found), "Evening drive") != null && findText(found, "Morning") == null);
        assertNotNull(findText(found, "Quiet evenings"));
        assertNotNull(findText(found, "Evening"));

        View nothing = search("zzz").getWindow().getDecorView();
        // The empty-state text must not only be present but visible.
        TrackActionsModelTest.await(() -> findText(layOut(nothing), "Nothing was found").getVisibility() == View.VISIBLE);
    }

    @Test
    public void aTracksGoToArtistListsTheArtistsTracks() throws Exception {
        signIn(1);
        AppCompatActivity activity = search("morning");
        View screen = activity.getWindow().getDecorView();
        TrackActionsModelTest.await(() -> findText(layOut(screen), "Morning") != null);
        // The loop below climbs from the title text to the row that holds the menu button, whose
        // button opens the track menu.
        View row = findText(screen, "Morning");
        while (row.findViewById(R.id.audio_menu) == null) row = (View) row.getParent();
        row.findViewById(R.id.audio_menu).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The track menu is a DialogFragment, so its views live in the dialog's own window rather
        // than the activity's.
        View menu = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("com.vk.music.fragment.menu.b")).getDialog().getWindow().getDecorView();
        findText(layOut(menu), "Go to artist").performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Go to artist starts a new activity; its recorded intent is rebuilt into a running one
        // with the same extras.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        View artist = Robolectric.buildActivity(Class.forName(opened.getComponent().getClassName()).asSubclass(Activity.class), opened)
                .setup().get().getWindow().getDecorView();
        TrackActionsModelTest.await(() -> findText(layOut(artist), "Morning") != null && findText(artist, "Evening") != null);
        // Highway is absent, so the page lists only that artist's tracks rather than the whole
        // catalogue.
        assertNull(findText(artist, "Highway"));
        // Reuses the navigation test's check that the title sits in a Toolbar.
        assertTrue(DefaultNavigationDelegateTest.titled(artist, "Artist's music"));
    }

    @Test
    public void findsTracksPlaysOneAndOpensItsMenu() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider((DataSource ds) -> new ShadowMediaPlayer.MediaInfo(180_000, 0));
        AudioFacade.getPlayer().stop();
        signIn(1);
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new MusicSearchFragment.SearchFragmentBuilder().withQuery("quiet").createFragment()).commitNow();
        // Results are nested: an outer list of sections inside the artist-section container, each
        // section holding its own inner RecyclerView of tracks.
        RecyclerView sections = activity.findViewById(R.id.music_artist_section).findViewById(R.id.list);
        // The adapter is checked for null first because the list may not have one before the
        // server answers.
        TrackActionsModelTest.await(() -> sections.getAdapter() != null && sections.getAdapter().getItemCount() > 0);
        sections.measure(0, 0);
        sections.layout(0, 0, 480, 2000);
        SectionViewHolder found = (SectionViewHolder) sections.findViewHolderForAdapterPosition(0);
        RecyclerView tracks = found.itemView.findViewById(R.id.recycle);
        // The inner list is measured and laid out on its own so its view holders exist for the
        // lookups below.
        tracks.measure(0, 0);
        tracks.layout(0, 0, 480, 600);
        // The query quiet yields two tracks in this first section.
        assertEquals(2, tracks.getAdapter().getItemCount());

        RecyclerView.ViewHolder second = tracks.findViewHolderForAdapterPosition(1);
        // Tapping the second track plays from it, so the current track is Evening rather than the
        // section's first.
        second.itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PlayerState.PLAYING, AudioFacade.getPlayerState());
        assertEquals("Evening", AudioFacade.getCurrentTrack().title);

        View menu = second.itemView.findViewById(R.id.audio_menu);
        menu.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("com.vk.music.fragment.menu.b"));
    }
}
