package com.renrero.next.fragments;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renrero.next.ApiServerTest;
import com.vk.navigation.NavigationBuilder;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The games catalogue (apps.getCatalog): the user's games in a horizontal block, then the genre tabs, the downloaded ones listed first. */
public class GamesFragmentTest extends ApiServerTest {

    @Test
    public void showsTheUsersGamesAndTheGenreTabs() throws Exception {
        signIn(1);
        GamesFragment fragment = (GamesFragment) new NavigationBuilder(GamesFragment.class).createFragment();
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        String shown = "";
        for (long end = System.currentTimeMillis() + 10000; shown.split("\nRecipes\n", -1).length < 3 && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            fragment.getView().measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            fragment.getView().layout(0, 0, 1080, 4000);
            StringBuilder text = new StringBuilder("\n");
            collectText(fragment.getView(), text);
            shown = text.toString();
        }
        assertTrue(shown, shown.contains("\nMy games\n") && shown.contains("\nDownloaded\n") && shown.contains("\nCasual\n"));
        assertTrue(shown, shown.split("\nRecipes\n", -1).length >= 3);
    }

    private static void collectText(View view, StringBuilder out) {
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('\n');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collectText(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
