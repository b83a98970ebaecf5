/*
 * Two flows over the podcast episodes of owner -2, signed in as user 1. The first hosts
 * PodcastListFragment directly, waits for two rows, and checks the header title, which episode is
 * on top and that its menu button adds the track-menu fragment. The second starts from the owner's
 * profile fragment and follows taps through each newly started activity: the podcasts counter, an
 * episode row, then the play button, finally fetching the playing track's URL to confirm the
 * server serves audio. The opened helper turns each started intent into a running activity, since
 * Robolectric only records activity starts.
 */
package com.vk.music.podcasts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.renrero.next.ApiServerTest;
import com.renrero.next.R;
import com.renrero.next.audio.AudioFacade;
import com.renrero.next.audio.player.PlayerState;
import com.vk.music.model.TrackActionsModelTest;
import com.vk.music.podcasts.list.PodcastListFragment;
import com.vk.profile.ui.ProfileActivities;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.net.URL;

/**
 * An owner's podcasts, as the owner's page opens them: the owner's name and episodes from the server; an episode's
 * menu button opens the track menu; an episode plays the audio the server serves.
 */
public class PodcastListFragmentTest extends ApiServerTest {

    @Test
    public void showsTheOwnersEpisodesUnderItsName() throws Exception {
        signIn(1);
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new PodcastListFragment.PodcastListFragmentBuilder(-2).createFragment()).commitNow();
        RecyclerView list = activity.findViewById(R.id.list);
        // Waits for both of the owner's episodes from the server before laying out the list.
        TrackActionsModelTest.await(() -> list.getAdapter().getItemCount() == 2);
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        assertEquals("Travel Notes", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        RecyclerView.ViewHolder latest = list.findViewHolderForAdapterPosition(0);
        // Episode 2 sits at position 0, so the list puts the later episode first.
        assertEquals("Episode 2: Trains", ((TextView) latest.itemView.findViewById(R.id.audio_title)).getText().toString());

        // The track menu is added as a fragment under a fixed tag; idling the looper lets that
        // transaction run before the lookup.
        latest.itemView.findViewById(R.id.audio_menu).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("com.vk.music.fragment.menu.b"));
    }

    /** The screen that the activity started last. */
    private static Activity opened(Activity from) throws Exception {
        // The recorded intent is turned back into an activity by its component's class name, and
        // passed along so the new activity sees the same extras.
        Intent opened = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(Class.forName(opened.getComponent().getClassName()).asSubclass(Activity.class), opened).setup().get();
    }

    /**
     * A community's page counts its podcasts among its sections; a tap on them opens its episodes, an episode's row its
     * page, whose play button plays the episode's audio that the server serves.
     */
    @Test
    public void theCommunityPagesPodcastsOpenTheEpisodesOneOfWhichPlays() throws Exception {
        // A fixed duration for every data source lets the shadow player prepare the episode;
        // stopping the shared player first clears playback left by earlier tests.
        ShadowMediaPlayer.setMediaInfoProvider((DataSource ds) -> new ShadowMediaPlayer.MediaInfo(180_000, 0));
        AudioFacade.getPlayer().stop();
        signIn(1);
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new ProfileActivities.ProfileBuilder(-2).createFragment()).commitNow();
        View page = activity.getWindow().getDecorView();
        // The counters row's item of a section is tagged with its name.
        TrackActionsModelTest.await(() -> layOut(page).findViewWithTag("podcasts") != null);
        page.findViewWithTag("podcasts").performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Activity episodes = opened(activity);
        TrackActionsModelTest.await(() -> findText(layOut(episodes.getWindow().getDecorView()), "Episode 2: Trains") != null);
        // The found text is a child view; climbing parents until one holds the menu button reaches
        // the episode's whole row, which is what takes the tap.
        View row = findText(episodes.getWindow().getDecorView(), "Episode 2: Trains");
        while (row.findViewById(R.id.audio_menu) == null) row = (View) row.getParent();
        // The row tap starts the episode page as another activity, picked up by opened below.
        row.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View episode = opened(episodes).getWindow().getDecorView();
        TrackActionsModelTest.await(() -> layOut(episode).findViewById(R.id.play_button) != null);
        episode.findViewById(R.id.play_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PlayerState.PLAYING, AudioFacade.getPlayerState());
        assertEquals("Episode 2: Trains", AudioFacade.getCurrentTrack().title);
        // openConnection and getContentType make a real request to the track's URL, so an
        // audio/mpeg type shows the URL leads to audio the test server serves.
        assertEquals("audio/mpeg", new URL(AudioFacade.getCurrentTrack().url).openConnection().getContentType());
    }

}
