/*
 * Opens the apps catalogue fragment in a bare activity and polls its rendered text until the
 * Recipes header appears or ten seconds pass. It then expects both the Apps and Recipes headers.
 * Each pass runs the main looper, sleeps 20 ms, lays the view out at 1080 by 4000 and rebuilds the
 * collected text from scratch.
 */
package com.vk.apps;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.renrero.next.ApiServerTest;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The apps catalogue: its sections (apps.getVkApps), each under its header, with the apps in it. */
public class AppsFragmentTest extends ApiServerTest {

    @Test
    public void listsTheSectionsApps() throws Exception {
        signIn(1);
        Fragment fragment = new AppsFragment.AppsFragmentBuilder().createFragment();
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        StringBuilder shown = new StringBuilder();
        // The loop stops once "\nRecipes\n" is found or the 10000 ms deadline passes. On failure
        // the assertions report the whole collected text.
        for (long end = System.currentTimeMillis() + 10000; shown.indexOf("\nRecipes\n") < 0 && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            fragment.getView().measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            fragment.getView().layout(0, 0, 1080, 4000);
            shown.setLength(0);
            // A newline goes in before the texts, so a header that comes first can still match a
            // search framed by newlines.
            appendTexts(fragment.getView(), shown.append('\n'));
        }
        assertTrue(shown.toString(), shown.indexOf("\nApps\n") >= 0);
        assertTrue(shown.toString(), shown.indexOf("\nRecipes\n") >= 0);
    }
}
