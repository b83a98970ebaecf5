package com.vk.profile.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.renrero.next.ApiServerTest;
import com.renrero.next.fragments.ProfileFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

/** A user's page, opened as the feed's post header opens it, shows the user's name and their wall post. */
public class ProfileFragmentTest extends ApiServerTest {

    @Test
    public void showsTheUsersNameAndWall() throws Exception {
        signIn(1);
        ProfileFragment fragment = (ProfileFragment) new ProfileActivities.ProfileBuilder(2).setReferrer("feed").createFragment();
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        RecyclerView list = fragment.getRecyclerView();
        StringBuilder shown = new StringBuilder();
        long end = System.currentTimeMillis() + 10000;
        while (shown.indexOf("Back from the mountains") < 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 8000);
            shown.setLength(0);
            appendTexts(fragment.getView(), shown);
        }
        assertTrue(shown.toString(), shown.indexOf("Boris Ivanov") >= 0);
        assertTrue(shown.toString(), shown.indexOf("Back from the mountains") >= 0);
    }

    /** Another user's page shows the counters row; the audio counter previews the user's track. */
    @Test
    public void showsTheCountersPreviews() throws Exception {
        signIn(2);
        ProfileFragment fragment = (ProfileFragment) new ProfileActivities.ProfileBuilder(1).createFragment();
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        StringBuilder shown = new StringBuilder();
        long end = System.currentTimeMillis() + 10000;
        while (shown.indexOf("Quiet Band") < 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            fragment.getView().measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
            fragment.getView().layout(0, 0, 1080, 8000);
            shown.setLength(0);
            appendTexts(fragment.getView(), shown);
        }
        assertTrue(shown.toString(), shown.indexOf("Quiet Band") >= 0);
    }

    /** A user's overview names the communities the user runs; a community's page shows its app's button. */
    @Test
    public void showsTheOverviewAndTheAppButtons() throws Exception {
        assertTrue(shownOnPage(2, 1, "\nCooking Club\n"));
        assertTrue(shownOnPage(2, -1, "\nRecipes\n"));
    }

    private static boolean shownOnPage(int viewer, int page, String wanted) throws Exception {
        signIn(viewer);
        Fragment fragment = new ProfileActivities.ProfileBuilder(page).createFragment();
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        StringBuilder shown = new StringBuilder();
        long end = System.currentTimeMillis() + 10000;
        while (shown.indexOf(wanted) < 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            fragment.getView().measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
            fragment.getView().layout(0, 0, 1080, 8000);
            shown.setLength(0);
            appendTexts(fragment.getView(), shown.append('\n'));
        }
        return shown.indexOf(wanted) >= 0;
    }
}
