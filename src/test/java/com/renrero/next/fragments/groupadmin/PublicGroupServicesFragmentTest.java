package com.renrero.next.fragments.groupadmin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.widget.CheckBox;

import com.renrero.next.ApiServerTest;
import com.renrero.next.R;
import com.renrero.next.api.groups.GroupsEditGroupWithPlace;
import com.renrero.next.api.groups.GroupsGetSettings;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;

/** A page's admin sees which sections are on, switches them and saves them on the server. */
public class PublicGroupServicesFragmentTest extends ApiServerTest {

    private static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void showsTheSectionsAndSavesTheSwitchedOnes() throws Exception {
        signIn(2);
        Bundle photosOn = new Bundle();
        photosOn.putInt("photos", 1);
        new GroupsEditGroupWithPlace(2, photosOn).executeBlocking();

        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        PublicGroupServicesFragment services = new PublicGroupServicesFragment();
        Bundle args = new Bundle();
        args.putInt("id", 2);
        args.putInt("type", 2);
        services.setArguments(args);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, services).commitNow();

        CheckBox photos = services.getView().findViewById(R.id.group_service_photos);
        CheckBox wall = services.getView().findViewById(R.id.group_service_wall);
        waitFor(photos::isChecked);
        assertFalse(wall.isChecked());

        wall.setChecked(true);
        photos.setChecked(false);
        services.onOptionsItemSelected(new RoboMenuItem());
        waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());

        GroupsGetSettings.Result saved = new GroupsGetSettings(2).executeBlocking();
        assertEquals(1, saved.wall);
        assertEquals(0, saved.photos);
    }
}
