package com.renrero.next.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.renrero.next.ApiServerTest;

import org.junit.Test;

import java.util.concurrent.Callable;

/**
 * The start loads the user's friends and communities from the server; the screens look them up there.
 */
public class FriendsTest extends ApiServerTest {

    @Test
    public void theStartLoadsFriendsAndCommunities() throws Exception {
        signIn(1);
        Friends.reload(false);
        Groups.reload(false);
        await(() -> Friends.getUser(2) != null && Groups.getById(1) != null);
        assertEquals("Boris", Friends.getUser(2).firstName);
        // Eva asked to be a friend but is not one yet.
        assertNull(Friends.getUser(5));
        assertEquals("Cooking Club", Groups.getById(1).name);
    }

    static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue(condition.call());
    }
}
