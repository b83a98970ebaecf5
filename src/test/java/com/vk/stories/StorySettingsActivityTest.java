/*
 * Drives the story settings screen against the test server. It signs in, waits for the privacy
 * rows to load, and opens the first row's setting screen. There it binds and clicks the radio
 * entry at position 2, leaves the screen, waits until the server stores "friends" as that
 * setting's first rule, then hands the screen's result back to the settings activity by hand. Each
 * wait loop sleeps briefly and idles the main looper, capped at 200 rounds, so background work can
 * post its results.
 */
package com.vk.stories;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrero.next.ApiServerTest;
import com.renrero.next.R;
import com.renrero.next.api.account.AccountGetPrivacySettings;
import com.renrero.next.fragments.PrivacySettingsFragment;
import com.renrero.next.ui.holder.misc.RadioHolder;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The story settings list the story privacy settings from the server; a row opens that setting's
 * screen, where a choice is saved and handed back to the row.
 */
public class StorySettingsActivityTest extends ApiServerTest {

    @Test
    public void aStoryPrivacySettingIsChangedFromItsRow() throws Exception {
        signIn(1);
        StorySettingsActivity settings = Robolectric.buildActivity(StorySettingsActivity.class).setup().get();
        LinearLayout rows = settings.findViewById(R.id.ll_stories_privacy_holder);
        // Rows appear asynchronously; this polls up to 200 rounds of 25 ms, about 5 seconds of
        // sleep, until at least one row exists.
        for (int i = 0; i < 200 && rows.getChildCount() == 0; i++) idle();
        assertEquals("Who can see my stories", text(rows.getChildAt(0), 0));
        assertEquals("All users", text(rows.getChildAt(0), 1));

        rows.getChildAt(0).performClick();
        Intent opened = shadowOf(settings).getNextStartedActivityForResult().intent;
        StoryPrivacySettingsActivity screen = Robolectric.buildActivity(StoryPrivacySettingsActivity.class, opened).setup().get();
        // The fragment may not be the privacy one yet, or may have no view yet, so both are
        // awaited before its list is read.
        for (int i = 0; i < 200 && !(screen.currentFragment instanceof PrivacySettingsFragment && screen.currentFragment.getView() != null); i++) idle();
        RecyclerView list = screen.currentFragment.getView().findViewById(R.id.list);
        for (int i = 0; i < 200 && list.getAdapter().getItemCount() < 5; i++) idle();
        // A holder is created and bound directly at adapter position 2 instead of laying out the
        // list; that entry is the one the later server check expects to store as "friends".
        RadioHolder friends = (RadioHolder) list.getAdapter().onCreateViewHolder(list, 0);
        list.getAdapter().onBindViewHolder(friends, 2);
        friends.onClick();
        // Leaving the screen is what saves the choice, so the next loop polls the server until the
        // first setting's first rule key is "friends".
        screen.onBackPressed();
        for (int i = 0; i < 200 && !"friends".equals(new AccountGetPrivacySettings(true).executeBlocking().get(0).settings.get(0).rules.get(0).key); i++) idle();

        // The two activities were built separately, so the screen's result intent is delivered to
        // the settings activity by hand with request code 9987.
        settings.onActivityResult(9987, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
        assertEquals("Friends only", text(rows.getChildAt(0), 1));
    }

    /**
     * Returns the text of the TextView at that child index in a row; the assertions use index 0 as
     * the setting's title and 1 as its current value.
     */
    private static String text(View row, int index) {
        return ((TextView) ((ViewGroup) row).getChildAt(index)).getText().toString();
    }

    /**
     * The sleep gives background work time to finish before the main looper runs what it posted.
     */
    private static void idle() throws InterruptedException {
        Thread.sleep(25);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
