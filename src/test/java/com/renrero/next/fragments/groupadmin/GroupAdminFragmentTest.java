/*
 * Tests the community management screen for an administrator on a tablet-wide screen (sw720dp).
 * Each test builds the screen from an argument bundle and mounts it. It taps a section row and
 * finds the section's fragment in the child container beside the list. It then polls through
 * waitFor until that section's data arrives. The second test also stores a join request on the
 * server first and accepts it.
 */
package com.renrero.next.fragments.groupadmin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renrero.next.ApiServerTest;
import com.renrero.next.R;
import com.renrero.next.api.groups.GroupsGetMembers;
import com.vk.navigation.NavigationBuilder;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.util.function.BooleanSupplier;

/** A community's administrator sees its management sections; on a tablet the managers open beside them. */
public class GroupAdminFragmentTest extends ApiServerTest {

    @Test
    @Config(qualifiers = "sw720dp")
    public void anAdministratorOpensTheManagersBesideTheSections() throws Exception {
        signIn(1);
        Bundle args = new Bundle();
        // Level 3 and access 0 are the arguments this test opens the screen with; the second test
        // passes access 1 and no type.
        args.putInt("level", 3);
        args.putString("title", "Cooking Club");
        args.putInt("id", 1);
        args.putInt("type", 0);
        args.putInt("access", 0);
        GroupAdminFragment admin = (GroupAdminFragment) new NavigationBuilder(GroupAdminFragment.class, args).createFragment();
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, admin).commitNow();

        ViewGroup sections = admin.getView().findViewById(R.id.group_admin_sections);
        assertEquals("Cooking Club", ((TextView) sections.getChildAt(0)).getText().toString());
        // With these arguments there are four rows: the title at 0, then the sections, with
        // Managers at 2.
        assertEquals(4, sections.getChildCount());
        assertEquals("Managers", ((TextView) sections.getChildAt(2)).getText().toString());
        sections.getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // On this width the section opens in the admin's own child container, beside the list,
        // rather than replacing it.
        GroupManagersFragment managers = (GroupManagersFragment) admin.getChildFragmentManager().findFragmentById(R.id.group_admin_section);
        waitFor(() -> managers.items.size() == 1);
        assertEquals("Creator", managers.items.get(0).info);
    }

    @Test
    @Config(qualifiers = "sw720dp")
    public void aClosedCommunitysManagerAcceptsAJoinRequest() throws Exception {
        signIn(1);
        // User 3 asks to join group 1 on the server before the screen loads, so the request
        // section has one entry.
        server.store().askToJoin(1, 3);
        Bundle args = new Bundle();
        args.putInt("level", 3);
        args.putString("title", "Cooking Club");
        args.putInt("id", 1);
        args.putInt("access", 1);
        GroupAdminFragment admin = (GroupAdminFragment) new NavigationBuilder(GroupAdminFragment.class, args).createFragment();
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, admin).commitNow();

        ViewGroup sections = admin.getView().findViewById(R.id.group_admin_sections);
        // With access 1 a "Join requests" row appears at index 4, a row beyond the four the first
        // test counts.
        assertEquals("Join requests", ((TextView) sections.getChildAt(4)).getText().toString());
        sections.getChildAt(4).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        GroupRequestsFragment requests = (GroupRequestsFragment) admin.getChildFragmentManager().findFragmentById(R.id.group_admin_section);
        // The positive button is waited for too, because items can fill before the row's view is
        // bound.
        waitFor(() -> requests.items.size() == 1 && requests.getView().findViewById(R.id.positive) != null);
        assertEquals(3, requests.items.get(0).uid);
        requests.getView().findViewById(R.id.positive).performClick();
        // Done once the server reports three members, which proves the request was accepted there;
        // the local list must be empty by then.
        waitFor(() -> membersOf(1) == 3);
        assertTrue(requests.items.isEmpty());
    }

    private static int membersOf(int groupId) {
        // BooleanSupplier cannot throw checked exceptions, so a failed request is rethrown as an
        // AssertionError.
        try {
            return new GroupsGetMembers(groupId, 0, 50, null).executeBlocking().size();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 300 passes of 20 ms, about six seconds, idling the main looper each pass so posted
        // callbacks run. The final assert fails the test if the condition still does not hold.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }
}
