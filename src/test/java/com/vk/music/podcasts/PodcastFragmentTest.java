/*
 * Opens PodcastFragment for episode 1 of owner -2 in a bare Robolectric activity signed in as user
 * 1, waits for the server's answer to fill its list, then checks the rows, the play button and the
 * bookmark menu item in turn. The shadow media player gets a fixed duration and the shared player
 * is stopped first, so playback left by another test can't satisfy the checks. The bookmark check
 * presses the same menu item twice and waits each time for its title to flip.
 */
package com.vk.music.podcasts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import com.renrero.next.ApiServerTest;
import com.renrero.next.R;
import com.renrero.next.audio.AudioFacade;
import com.renrero.next.audio.player.PlayerState;
import com.vk.music.model.TrackActionsModelTest;
import com.vk.music.podcasts.single.PodcastFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * A podcast episode's page, as the app's links and menus open it: the episode with the owner's other episodes from
 * the server, its play button plays it, and its menu bookmarks it and takes the bookmark away.
 */
public class PodcastFragmentTest extends ApiServerTest {

    /**
     * Reads the title text of the row at an adapter position; the list must already be measured
     * and laid out, otherwise no view holder exists for that position.
     */
    private static String titleAt(RecyclerView list, int position) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.audio_title)).getText().toString();
    }

    @Test
    public void showsTheEpisodeAndTheOthersPlaysAndBookmarksIt() throws Exception {
        // Every data source the shadow player opens reports 180000 ms of duration, so a track can
        // be prepared and played without real audio.
        ShadowMediaPlayer.setMediaInfoProvider((DataSource ds) -> new ShadowMediaPlayer.MediaInfo(180_000, 0));
        AudioFacade.getPlayer().stop();
        signIn(1);
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new PodcastFragment.PodcastFragmentBuilder(-2, 1).createFragment()).commitNow();
        RecyclerView list = activity.findViewById(R.id.list);
        // the episode, the other episodes' header, the owner's other episode
        TrackActionsModelTest.await(() -> list.getAdapter().getItemCount() == 3);
        // Without an explicit measure and layout the RecyclerView binds no rows, and titleAt would
        // find no view holder.
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        assertEquals("Episode 1: Packing", titleAt(list, 0));
        assertTrue(titleAt(list, 2).startsWith("Episode 2: Trains"));

        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.play_button).performClick();
        // Drains the main looper so the work posted by the click reaches the player before the
        // state is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, AudioFacade.getCurrentTrack().id);
        // Id 1 and owner -2 are the builder's arguments, so the button played this page's episode
        // and not the other one in the list.
        assertEquals(-2, AudioFacade.getCurrentTrack().ownerId);
        assertEquals(PlayerState.PLAYING, AudioFacade.getPlayerState());

        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // The bookmark action is the toolbar menu's first item; its title is what shows the
        // current bookmark state.
        MenuItem fave = toolbar.getMenu().getItem(0);
        ((MenuBuilder) toolbar.getMenu()).performItemAction(fave, 0);
        // Bookmarking completes later, so the test waits for the title to switch to the remove
        // wording; the second press then waits for the add wording to come back.
        TrackActionsModelTest.await(() -> activity.getString(R.string.music_remove_from_favorites).equals(fave.getTitle().toString()));
        ((MenuBuilder) toolbar.getMenu()).performItemAction(fave, 0);
        TrackActionsModelTest.await(() -> activity.getString(R.string.music_add_to_favorites).equals(fave.getTitle().toString()));
    }
}
