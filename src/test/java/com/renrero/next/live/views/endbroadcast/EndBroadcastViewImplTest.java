/*
 * Checks the sentence the end-of-broadcast view builds from a viewer count and a set of friends.
 * Each case makes a fresh view on the application context, fills it through showUsers and reads
 * back the users text. The cases cover no viewers, one named friend, two friends, friends with the
 * rest counted as "N more", and a count with no friends at all.
 */
package com.renrero.next.live.views.endbroadcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.renrero.next.R;
import com.renrero.next.UserProfile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.LinkedHashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class EndBroadcastViewImplTest {

    private static UserProfile user(String name) {
        UserProfile u = new UserProfile();
        u.fullName = name;
        return u;
    }

    /**
     * Each name becomes a profile with only fullName set, added in order to a LinkedHashSet before
     * the set is handed to showUsers.
     */
    private static String shown(int viewers, String... names) {
        EndBroadcastViewImpl view = new EndBroadcastViewImpl(RuntimeEnvironment.getApplication());
        Set<UserProfile> friends = new LinkedHashSet<>();
        for (String name : names) {
            friends.add(user(name));
        }
        view.showUsers(viewers, friends);
        return ((TextView) view.findViewById(R.id.live_end_broadcast_users_text)).getText().toString();
    }

    @Test
    public void namesTheFriendsWhoWatchedAndCountsTheOthers() {
        assertEquals("Nobody watched the broadcast", shown(0));
        assertEquals("Anna watched the broadcast", shown(1, "Anna"));
        // The view keeps the friends in a hash set, so their order is its own.
        assertTrue(shown(2, "Anna", "Boris").matches("(Anna and Boris|Boris and Anna) watched the broadcast"));
        // Five viewers with two named friends leave 5 - 2 = 3 to be counted as "3 more".
        assertTrue(shown(5, "Anna", "Boris").matches("(Anna, Boris|Boris, Anna) and 3 more watched the broadcast"));
        assertEquals("4 viewers watched the broadcast", shown(4));
    }
}
