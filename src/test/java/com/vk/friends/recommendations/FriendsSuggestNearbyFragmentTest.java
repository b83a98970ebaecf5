/*
 * Checks that the nearby screen, after a location fix, lists another user who is nearby. User 2
 * first sends its own nearby request at 0,0. Then user 1 signs in, location permissions are
 * granted, and the fragment is attached to an activity. A network fix is simulated for user 1. The
 * test then polls the screen's text for up to ten seconds, removes the fragment, and asserts that
 * user 2's name was shown.
 */
package com.vk.friends.recommendations;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.renrero.next.ApiServerTest;
import com.renrero.next.RequestUserProfile;
import com.renrero.next.UserProfile;
import com.vk.api.users.UsersGetNearby;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** The nearby screen: at the device's first fix it asks for the people near by and lists them. */
public class FriendsSuggestNearbyFragmentTest extends ApiServerTest {

    @Test
    public void listsThePeopleNearby() throws Exception {
        signIn(2);
        // Run as user 2 before user 1 signs in; the factory stubs give empty text, no friends and
        // offline, since this call's result is never read.
        new UsersGetNearby(0, 0, 10, 2, 300, new UsersGetNearby.FriendsFactory() {
            public String getMutualFriendsText(int count) { return ""; }
            public ArrayList<UserProfile> getFriends() { return new ArrayList<>(); }
            public boolean isOnline(RequestUserProfile profile) { return false; }
        }).executeBlocking();
        signIn(1);
        // Both location permissions are granted before the fragment is created and attached, so
        // they are in place when it starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Fragment fragment = new FriendsSuggestNearbyFragment.NearbyFragmentBuilder().createFragment();
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // No latitude or longitude is set, so the fix lies at 0,0, the same point user 2's request
        // used; accuracy and the current time are set on it as well.
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setAccuracy(20);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);

        StringBuilder shown = new StringBuilder();
        // Same polling as the import screen's test: drain the looper, sleep, lay out at 1080 by
        // 4000, and reread all text until the name shows or ten seconds pass.
        for (long end = System.currentTimeMillis() + 10000; shown.indexOf("Boris Ivanov") < 0 && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            fragment.getView().measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            fragment.getView().layout(0, 0, 1080, 4000);
            shown.setLength(0);
            appendTexts(fragment.getView(), shown);
        }
        // The fragment is removed before the assertion, so it is detached whether or not the name
        // was found.
        activity.getSupportFragmentManager().beginTransaction().remove(fragment).commitNow();
        assertTrue(shown.toString(), shown.indexOf("Boris Ivanov") >= 0);
    }
}
