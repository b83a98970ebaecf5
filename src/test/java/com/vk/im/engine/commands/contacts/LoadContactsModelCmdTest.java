/*
 * Checks that the signed-in account's friends load from the server in order and can then be read
 * from the store. A read from the cache before any network load gives null. The network load
 * reports a full count of 3 and three names. A second cache read then gives the same names in the
 * same order.
 */
package com.vk.im.engine.commands.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.renrero.next.ImServerTest;
import com.renrero.next.im.ImEngineHolder;
import com.vk.auth.AuthConfig;
import com.vk.im.engine.ImEngine;
import com.vk.im.engine.models.Source;
import com.vk.im.engine.models.friends.FriendsList;
import com.vk.im.engine.models.users.User;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/**
 * The account's friends load from the server into the users table and are read back from it.
 */
public class LoadContactsModelCmdTest extends ImServerTest {

    /**
     * Gathers each friend's nominative first name in list order, so comparing with a list checks
     * the order too.
     */
    private static List<String> names(FriendsList friends) {
        final List<String> names = new ArrayList<>();
        for (User user : friends) names.add(user.getFirstNameNom());
        return names;
    }

    @Test
    public void friendsLoadFromTheServerAndAreKept() throws Exception {
        final AuthConfig account = signIn(1);
        // The engine holder takes the account's token and secret; idling the main looper runs any
        // work the update posted before the engine is fetched.
        ImEngineHolder.updateCredentials(account.getAccessToken(), account.getSecret());
        shadowOf(Looper.getMainLooper()).idle();
        final ImEngine engine = ImEngineHolder.getEngine();

        // With nothing stored yet the cache read gives null, not an empty list.
        assertNull(engine.executeBlocking(null, new LoadContactsModelCmd(10, Source.CACHE)));
        final FriendsList loaded = engine.executeBlocking(null, new LoadContactsModelCmd(10, Source.NETWORK));
        // The full count of 3 matches the three names returned, so the limit of 10 left nothing
        // out.
        assertEquals(3, loaded.getFullCount());
        assertEquals(List.of("Boris", "Clara", "Denis"), names(loaded));

        final FriendsList cached = engine.executeBlocking(null, new LoadContactsModelCmd(10, Source.CACHE));
        assertEquals(List.of("Boris", "Clara", "Denis"), names(cached));
    }
}
