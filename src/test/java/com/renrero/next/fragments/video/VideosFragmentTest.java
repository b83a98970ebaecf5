package com.renrero.next.fragments.video;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.renrero.next.ApiServerTest;
import com.vk.navigation.NavigationBuilder;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The profile's videos section opens the owner's videos under the title it passes. */
public class VideosFragmentTest extends ApiServerTest {

    @Test
    public void listsTheOwnersVideosUnderTheGivenTitle() {
        signIn(1);
        Bundle args = new Bundle();
        args.putInt("uid", 2);
        args.putCharSequence("title", "Boris's videos");
        VideosFragment videos = (VideosFragment) new NavigationBuilder(VideosFragment.class, args).createFragment();
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, videos).commitNow();

        waitUntil(() -> videos.getAdapter().getItemCount() > 0);
        assertEquals(1, videos.getAdapter().getItemCount());
        assertEquals("Boris's videos", videos.getToolbar().getTitle().toString());
    }
}
