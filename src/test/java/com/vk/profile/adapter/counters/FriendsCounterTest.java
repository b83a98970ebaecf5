/*
 * Signs in as user 2, views user 3's profile, and checks that two load calls on one FriendsCounter
 * deliver the very same preview object. That object holds exactly one mutual friend's photo.
 */
package com.vk.profile.adapter.counters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.renrero.next.ApiServerTest;
import com.renrero.next.api.ExtendedUserProfile;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** A profile's friends counter previews the friends the viewer and the profile's owner share, loaded once. */
public class FriendsCounterTest extends ApiServerTest {

    @Test
    public void showsTheMutualFriendsPhotosAndSharesOneLoad() throws Exception {
        signIn(2);
        ExtendedUserProfile profile = new ExtendedUserProfile();
        profile.user.uid = 3;
        FriendsCounter counter = new FriendsCounter();
        List<CounterPreview.Photos> got = new ArrayList<>();
        counter.load(profile).subscribe(got::add);
        counter.load(profile).subscribe(got::add);
        // The loop idles the main looper every 20 ms until both subscribers have a value or 10
        // seconds pass. Results are delivered there, so without idling `got` would stay empty.
        long end = System.currentTimeMillis() + 10000;
        while (got.size() < 2 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }

        assertEquals(2, got.size());
        // This compares identity, not `equals`. The second load must hand back the first load's
        // object rather than fetch again.
        assertTrue(got.get(0) == got.get(1));
        assertEquals(1, got.get(0).photos.size());
        assertTrue(got.get(0).photos.get(0).endsWith("/img/u1.png"));
    }
}
