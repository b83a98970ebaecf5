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
import com.vk.music.model.TrackActionsModelTest;
import com.vk.music.podcasts.list.PodcastListFragment;
import com.vk.profile.ui.ProfileActivities;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * An owner's podcasts, as the owner's page opens them: the owner's name and episodes from the server; an episode's
 * menu button opens the track menu.
 */
public class PodcastListFragmentTest extends ApiServerTest {

    @Test
    public void showsTheOwnersEpisodesUnderItsName() throws Exception {
        signIn(1);
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new PodcastListFragment.PodcastListFragmentBuilder(-2).createFragment()).commitNow();
        RecyclerView list = activity.findViewById(R.id.list);
        TrackActionsModelTest.await(() -> list.getAdapter().getItemCount() == 2);
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        assertEquals("Travel Notes", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        RecyclerView.ViewHolder latest = list.findViewHolderForAdapterPosition(0);
        assertEquals("Episode 2: Trains", ((TextView) latest.itemView.findViewById(R.id.audio_title)).getText().toString());

        latest.itemView.findViewById(R.id.audio_menu).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("com.vk.music.fragment.menu.b"));
    }

    /** A community's page counts its podcasts among its sections; a tap on them opens its episodes. */
    @Test
    public void theCommunityPagesPodcastsOpenTheEpisodes() throws Exception {
        signIn(1);
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new ProfileActivities.ProfileBuilder(-2).createFragment()).commitNow();
        View page = activity.getWindow().getDecorView();
        // The counters row's item of a section is tagged with its name.
        TrackActionsModelTest.await(() -> layOut(page).findViewWithTag("podcasts") != null);
        page.findViewWithTag("podcasts").performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent opened = shadowOf(activity).getNextStartedActivity();
        View episodes = Robolectric.buildActivity(Class.forName(opened.getComponent().getClassName()).asSubclass(Activity.class), opened)
                .setup().get().getWindow().getDecorView();
        TrackActionsModelTest.await(() -> findText(layOut(episodes), "Episode 2: Trains") != null);
    }

}
