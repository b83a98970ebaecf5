/*
 * Drives the community services screen end to end. It first turns the photos section on for group
 * 2 through GroupsEditGroupWithPlace, then opens PublicGroupServicesFragment for that group in a
 * bare activity and waits for its checkboxes to show the server's state. It then turns the wall on
 * and photos off, saves through onOptionsItemSelected, and reads the settings back with
 * GroupsGetSettings to check that both values reached the server.
 */
package com.renrero.next.fragments.groupadmin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.CheckBox;

import com.renrero.next.ApiServerTest;
import com.renrero.next.R;
import com.renrero.next.api.groups.GroupsEditGroupWithPlace;
import com.renrero.next.api.groups.GroupsGetSettings;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;

/** A page's admin sees which sections are on, switches them and saves them on the server. */
public class PublicGroupServicesFragmentTest extends ApiServerTest {

    @Test
    public void showsTheSectionsAndSavesTheSwitchedOnes() throws Exception {
        // The server-side change comes before the fragment is added, so the fragment's first load
        // already sees photos set to 1.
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
        // The fragment loads its settings later, so the photos box becoming checked signals that
        // loading finished; only after that does the wall box's unchecked state mean anything.
        waitUntil(photos::isChecked);
        assertFalse(wall.isChecked());

        wall.setChecked(true);
        photos.setChecked(false);
        // Selecting a menu item saves the settings, and the activity finishing with RESULT_OK
        // marks that the save has come back, which is why the test waits on isFinishing.
        services.onOptionsItemSelected(new RoboMenuItem());
        waitUntil(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());

        GroupsGetSettings.Result saved = new GroupsGetSettings(2).executeBlocking();
        assertEquals(1, saved.wall);
        assertEquals(0, saved.photos);
    }
}
