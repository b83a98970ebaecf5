/*
 * Shows the games fragment, built through NavigationBuilder, in a bare activity signed in as user
 * 1, and checks the texts it renders once the server data arrive. waitFor lays the whole view tree
 * out at a fixed 1080×4000 on each poll and gathers its texts, so assertions can look for whole
 * lines such as "\nMy games\n". The second test follows the block title's click to the activity it
 * starts and checks that screen the same way.
 */
package com.renrero.next.fragments;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.renrero.next.ApiServerTest;
import com.renrero.next.FragmentWrapperActivity;
import com.renrero.next.R;
import com.vk.navigation.NavigationBuilder;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The games catalogue (apps.getCatalog): the user's games in a horizontal block, then the genre tabs, the downloaded
 * ones listed first; the block's title opens its full list.
 */
public class GamesFragmentTest extends ApiServerTest {

    @Test
    public void showsTheUsersGamesAndTheGenreTabs() throws Exception {
        // A count of 3 means at least two "Recipes" lines must show before the section titles are
        // checked.
        String shown = waitFor(openGames().getView(), 3);
        assertTrue(shown, shown.contains("\nMy games\n") && shown.contains("\nDownloaded\n") && shown.contains("\nCasual\n"));
    }

    @Test
    public void theBlocksTitleOpensItsFullList() throws Exception {
        GamesFragment games = openGames();
        waitFor(games.getView(), 2);
        games.getView().findViewById(R.id.block_title_layout).performClick();
        // The full list is started as a separate activity; its intent is taken from the shadow and
        // used to build that activity.
        Intent intent = shadowOf(games.getActivity()).getNextStartedActivity();
        FragmentWrapperActivity full = Robolectric.buildActivity(FragmentWrapperActivity.class, intent).setup().get();
        String shown = waitFor(full.findViewById(android.R.id.content), 2);
        assertTrue(shown, shown.contains("\nMy games\n"));
    }

    /**
     * Signs in as user 1 and adds the fragment with commitNow, so its view exists when this
     * returns.
     */
    private static GamesFragment openGames() {
        signIn(1);
        GamesFragment fragment = (GamesFragment) new NavigationBuilder(GamesFragment.class).createFragment();
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    /** The texts shown once the game "Recipes" shows at least times - 1 times (asserted). */
    private static String waitFor(View root, int times) throws InterruptedException {
        String shown = "";
        // split with limit -1 keeps trailing empty parts, so the piece count is one more than the
        // number of matches: two matches give 3 pieces. Two consecutive "Recipes" lines share a
        // newline, so only the first of them matches. The loop gives up after 10 s.
        for (long end = System.currentTimeMillis() + 10000; shown.split("\nRecipes\n", -1).length < times && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            // Measuring and laying out with exact sizes each round lets lists create rows for data
            // that arrived since the last round.
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 4000);
            // Starting with a newline lets a pattern that begins with \n match the very first
            // text.
            StringBuilder text = new StringBuilder("\n");
            appendTexts(root, text);
            shown = text.toString();
        }
        assertTrue(shown, shown.split("\nRecipes\n", -1).length >= times);
        return shown;
    }
}
