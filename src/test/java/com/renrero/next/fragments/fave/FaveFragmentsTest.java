package com.renrero.next.fragments.fave;

import static com.vk.music.model.TrackActionsModelTest.await;
import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;

import com.renrero.next.ApiServerTest;
import com.vk.api.fave.AddLink;
import com.vk.api.fave.FaveProfilesRequest;
import com.vk.api.fave.PodcastEpisodeRequest;
import com.vk.lists.RecyclerPaginatedView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** The favourites' links and podcast episodes, each from the server. */
public class FaveFragmentsTest extends ApiServerTest {

    private static AppCompatActivity show(android.support.v4.app.Fragment fragment) {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return activity;
    }

    @Test
    public void linksListAndRemoveOnConfirm() throws Exception {
        signIn(1);
        new AddLink("https://example.org/lake", "The lake").executeBlocking();
        FaveProfilesFragment links = new FaveProfilesFragment();
        show(links);
        await(() -> links.items.size() == 1);
        assertEquals("The lake", links.items.get(0).fullName);

        links.onProfileClick(links.items.get(0));
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> links.items.isEmpty());
        assertEquals(0, new FaveProfilesRequest(0, 50).executeBlocking().size());
    }

    @Test
    public void podcastsShowTheBookmarkedEpisodes() throws Exception {
        signIn(1);
        new PodcastEpisodeRequest(-2, 1, true).executeBlocking();
        AppCompatActivity activity = show(new FavePodcastsFragment());
        await(() -> listOf(activity) != null && listOf(activity).getAdapter().getItemCount() == 1);
    }

    private static RecyclerView listOf(AppCompatActivity activity) {
        android.view.ViewGroup content = activity.findViewById(android.R.id.content);
        return content.getChildCount() == 0 ? null : ((RecyclerPaginatedView) content.getChildAt(0)).getRecyclerView();
    }
}
