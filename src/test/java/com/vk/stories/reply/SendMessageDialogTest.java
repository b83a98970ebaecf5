/*
 * Signs in, passes the account's token and secret to the IM engine, and shows the reply dialog for
 * story 1 of owner 2. A send with an empty field keeps the dialog open. A send with text closes it
 * and shows the "Message sent" toast. The test then polls messages.getHistory for peer 2 through
 * the engine's API call context, up to 100 times at 100 ms, until the newest message holds the
 * text. It checks that the text is stored trimmed and that a story is attached.
 */
package com.vk.stories.reply;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.widget.EditText;

import com.renrero.next.ImServerTest;
import com.renrero.next.R;
import com.renrero.next.im.ImEngineHolder;
import com.vk.auth.AuthConfig;
import com.vk.dto.stories.model.StoryEntry;
import com.vk.im.api.ApiExtendedRequest;
import com.vk.im.engine.ImEngine;
import com.vk.stories.StoriesController;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** A story's reply dialog sends the typed text with the story to its owner's dialog, and closes. */
public class SendMessageDialogTest extends ImServerTest {

    @Test
    public void theReplyGoesToTheOwnerWithTheStory() throws Exception {
        final AuthConfig account = signIn(1);
        ImEngineHolder.updateCredentials(account.getAccessToken(), account.getSecret());
        // Runs the work posted by the credentials update before the engine is used.
        shadowOf(Looper.getMainLooper()).idle();
        final ImEngine engine = ImEngineHolder.getEngine();
        StoryEntry story = new StoryEntry();
        story.ownerId = 2;
        story.id = 1;
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        SendMessageDialog dialog = new SendMessageDialog(activity, 2, story, StoriesController.SourceType.LIST, null);
        dialog.show();
        shadowOf(Looper.getMainLooper()).idle();

        // The first send happens with the field still empty; the dialog must stay open.
        dialog.findViewById(R.id.send_container).performClick();
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.et_send_message)).setText("  Nice view ");
        dialog.findViewById(R.id.send_container).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertEquals("Message sent", ShadowToast.getTextOfLatestToast());

        String history = "";
        for (int i = 0; i < 100 && !history.contains("Nice view"); i++) {
            Thread.sleep(100);
            // count 1 fetches only the newest message, and the identity mapper r -> r hands back
            // the raw response as the string searched below.
            history = engine.getConfig().getApiCallContext().execute(new ApiExtendedRequest.Builder()
                    .method("messages.getHistory").param("peer_id", "2").param("count", "1").version("5.84").build(), r -> r);
        }
        assertTrue(history.contains("\"text\":\"Nice view\""));
        assertTrue(history.contains("\"story\""));
    }
}
