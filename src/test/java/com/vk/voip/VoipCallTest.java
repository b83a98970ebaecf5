/*
 * Opens user 2's page as user 1, waits until the page shows the user's name, and taps the call
 * item in its toolbar. It then starts the calls screen from the intent that tap produced. No call
 * engine can start under Robolectric, so the screen must end itself, leave the shared view model
 * idle and show a toast.
 */
package com.vk.voip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.renrero.next.ApiServerTest;
import com.renrero.next.R;
import com.renrero.next.fragments.ProfileFragment;
import com.vk.profile.ui.ProfileActivities;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** A call from a user's page opens the calls screen with the user's name; the engine can't start here, so it ends. */
public class VoipCallTest extends ApiServerTest {

    @Test
    public void callFromProfileShowsThePeerAndEndsWhenTheEngineIsMissing() throws Exception {
        signIn(1);
        ProfileFragment fragment = (ProfileFragment) new ProfileActivities.ProfileBuilder(2).createFragment();
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // The page loads over several rounds of main-looper work and background requests, so this
        // polls for up to ten seconds. Each round idles the looper, sleeps briefly, lays the page
        // out at 1080 by 4000 pixels so its views get sizes, and gathers the texts shown afresh.
        long end = System.currentTimeMillis() + 10000;
        StringBuilder shown = new StringBuilder();
        while (shown.indexOf("Boris Ivanov") < 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            fragment.getView().measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            fragment.getView().layout(0, 0, 1080, 4000);
            shown.setLength(0);
            appendTexts(fragment.getView(), shown);
        }
        // The page's call item, enabled as the server's page allows (can_call), tapped.
        MenuItem item = fragment.getToolbar().getMenu().findItem(R.id.call);
        assertTrue(item.isVisible() && item.isEnabled());
        assertTrue(fragment.getToolbar().getMenu().performIdentifierAction(R.id.call, 0));

        // Robolectric only records the started intent, and building the activity from it below
        // hands the calls screen whatever the tap put in it.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(VoipCallActivity.class.getName(), started.getComponent().getClassName());
        ActivityController<VoipCallActivity> call = Robolectric.buildActivity(VoipCallActivity.class, started).create().start().resume().visible();
        TextView name = call.get().findViewById(R.id.tv_peer_name);
        assertEquals("Boris Ivanov", name.getText().toString());

        // Running the posted work lets the failed engine start reach the screen.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(VoipViewModel.State.Idle, VoipViewModel.INSTANCE.getCurrentState());
        assertTrue(call.get().isFinishing());
        assertEquals("Calls are not available", ShadowToast.getTextOfLatestToast());
    }
}
