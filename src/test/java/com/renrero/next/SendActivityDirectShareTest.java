/*
 * A plain-text ACTION_SEND carrying user_id 2 and the direct-share flag makes SendActivity skip
 * the dialog picker. It starts an activity whose class extra is ChatFragment, with peer_id 2 and
 * the shared text in its args bundle, and finishes itself.
 */
package com.renrero.next;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.vk.im.ui.chat.ChatFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

/** A direct share target (ImDirectShareService's, merged into the share) names a friend: that chat opens at once. */
public class SendActivityDirectShareTest extends ApiServerTest {

    @Test
    public void aDirectShareOpensTheFriendsChat() {
        signIn(1);
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "see you")
                .putExtra("user_id", 2).putExtra("com.vkontakte.android.EXTRA_FROM_DIRECT_SHARE", true);
        SendActivity activity = Robolectric.buildActivity(SendActivity.class, intent).setup().get();
        // A plain start, not one for a result, unlike the picker path that SendActivityTest
        // covers.
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChatFragment.class, chat.getSerializableExtra("class"));
        assertEquals(2, chat.getBundleExtra("args").getInt("peer_id"));
        assertEquals("see you", chat.getBundleExtra("args").getString("text"));
        assertTrue(activity.isFinishing());
    }
}
