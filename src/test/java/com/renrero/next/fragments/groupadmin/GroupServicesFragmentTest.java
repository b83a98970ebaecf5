/*
 * Tests group 1's section access settings form. The first test stores a wall value of 2 on the
 * server and checks which option each section shows. It then picks another photos option, saves
 * through the options menu and reads the settings back. The second test leaves and returns to the
 * screen before picking and saving. section finds a section's radio group by its index in the
 * content view.
 */
package com.renrero.next.fragments.groupadmin;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.renrero.next.ApiServerTest;
import com.renrero.next.R;
import com.renrero.next.api.groups.GroupsEditGroupWithPlace;
import com.renrero.next.api.groups.GroupsGetSettings;
import com.renrero.next.ui.CompoundRadioGroup;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;

/** A group's admin sees how open each section is, picks another option and saves it on the server. */
public class GroupServicesFragmentTest extends ApiServerTest {

    /**
     * Child index 0 is the wall section and 1 is photos. The radio group is looked up again from
     * the root given, so callers after a view rebuild get the current one.
     */
    private static CompoundRadioGroup section(View root, int index) {
        View content = root.findViewById(R.id.content);
        return ((View) ((android.view.ViewGroup) content).getChildAt(index)).findViewById(R.id.form_field_radiogroup);
    }

    @Test
    public void showsEachSectionsOptionAndSavesThePickedOne() throws Exception {
        signIn(1);
        Bundle limitedWall = new Bundle();
        // Stored before the screen loads, so the form must show the server's value and not a
        // default.
        limitedWall.putInt("wall", 2);
        new GroupsEditGroupWithPlace(1, limitedWall).executeBlocking();

        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        GroupServicesFragment services = new GroupServicesFragment();
        Bundle args = new Bundle();
        args.putInt("id", 1);
        services.setArguments(args);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, services).commitNow();

        CompoundRadioGroup wall = section(services.getView(), 0);
        CompoundRadioGroup photos = section(services.getView(), 1);
        // A stored wall value of 2 is shown as item3; photos, left alone, shows item1.
        waitUntil(() -> wall.getCheckedId() == R.id.item3);
        assertEquals(R.id.item1, photos.getCheckedId());

        photos.findViewById(R.id.item2).performClick();
        // A bare RoboMenuItem stands in for the save action; the screen saves and then finishes
        // the activity.
        services.onOptionsItemSelected(new RoboMenuItem());
        waitUntil(activity::isFinishing);

        GroupsGetSettings.Result saved = new GroupsGetSettings(1).executeBlocking();
        // The wall stays 2, and photos' item2 is saved as 1.
        assertEquals(2, saved.wall);
        assertEquals(1, saved.photos);
    }

    @Test
    public void savesThePickedOptionAfterComingBackToTheScreen() throws Exception {
        signIn(1);
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        GroupServicesFragment services = new GroupServicesFragment();
        Bundle args = new Bundle();
        args.putInt("id", 1);
        services.setArguments(args);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, services).commitNow();
        // Waits for the first load, so the later return does not race it.
        waitUntil(() -> services.loaded);

        // Swapping in an empty fragment on the back stack and popping it destroys and rebuilds the
        // settings view while the fragment itself stays.
        activity.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new Fragment()).addToBackStack(null).commit();
        activity.getSupportFragmentManager().executePendingTransactions();
        activity.getSupportFragmentManager().popBackStackImmediate();

        // After the return the form still shows the loaded item1, so the rebuilt view got the
        // loaded values back.
        assertEquals(R.id.item1, section(services.getView(), 1).getCheckedId());
        section(services.getView(), 1).findViewById(R.id.item2).performClick();
        services.onOptionsItemSelected(new RoboMenuItem());
        waitUntil(activity::isFinishing);

        // Saving from the rebuilt view must still reach the server, with item2 stored as 1.
        assertEquals(1, new GroupsGetSettings(1).executeBlocking().photos);
    }
}
