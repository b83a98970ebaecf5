/*
 * Opens SectionDetailFragment through NavigationBuilder, which wraps the fragment class and its
 * argument bundle in an intent, and builds the resulting activity with Robolectric. One test signs
 * in as an account other than the owner and waits for the first track row before reading the
 * header texts. The other clicks the header's search button and reads the next intent the activity
 * started, whose "class" extra names the fragment to show.
 */
package com.vk.music.fragment.section;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.renrero.next.ApiServerTest;
import com.renrero.next.R;
import com.vk.music.model.TrackActionsModelTest;
import com.vk.music.search.MusicSearchFragment;
import com.vk.navigation.NavigationBuilder;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** A profile's "audios" opens the owner's music: MusicHeaderView's header over the owner's tracks; its search button opens the music search. */
public class SectionDetailFragmentTest extends ApiServerTest {

    @Test
    public void showsTheOwnersMusic() throws Exception {
        signIn(2);
        // The fragment is created only so its chained setters fill an arguments bundle; the
        // navigation intent carries that bundle, not this instance.
        Bundle args = new SectionDetailFragment().setOwnerId(1).setTitle("Owner").getArguments();
        Intent intent = new NavigationBuilder(SectionDetailFragment.class, args).createIntent(RuntimeEnvironment.getApplication());
        Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        TrackActionsModelTest.await(() -> activity.findViewById(R.id.audio_title) != null);

        assertEquals("Music", ((TextView) activity.findViewById(R.id.subtitle)).getText().toString());
        assertEquals("Evening", ((TextView) activity.findViewById(R.id.audio_title)).getText().toString());
    }

    @Test
    public void theHeadersSearchButtonOpensTheMusicSearch() throws Exception {
        signIn(1);
        Intent intent = new NavigationBuilder(SectionDetailFragment.class, new SectionDetailFragment().setOwnerId(1).getArguments()).createIntent(RuntimeEnvironment.getApplication());
        Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();

        // The check follows the click directly, with no await, so the search has to start from the
        // click handler itself and not after some load.
        activity.findViewById(R.id.search_btn).performClick();
        assertEquals(MusicSearchFragment.class, shadowOf(activity).getNextStartedActivity().getSerializableExtra("class"));
    }
}
