/*
 * Signs account 1 in, hands its credentials to the engine holder and answers a story through
 * AttachmentSharer.repost. It then polls the server's history until the answer shows up, and
 * checks that a negative peer id is refused.
 */
package com.renrero.next.im;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.renrero.next.ImServerTest;
import com.renrero.next.attachments.StoryAttachment;
import com.vk.auth.AuthConfig;
import com.vk.dto.stories.model.StoryEntry;
import com.vk.im.api.ApiExtendedRequest;
import com.vk.im.engine.ImEngine;

import org.junit.Test;

import java.util.Collections;

/**
 * A story's answer, as the story reply dialog sends it: the text with the story, through the engine's send queue.
 */
public class AttachmentSharerTest extends ImServerTest {

    @Test
    public void aStoryAnswerReachesTheDialogWithTheStory() throws Exception {
        final AuthConfig account = signIn(1);
        ImEngineHolder.updateCredentials(account.getAccessToken(), account.getSecret());
        // Runs any work the credentials update queued on the main looper, so the engine is set up
        // before the repost is queued.
        shadowOf(Looper.getMainLooper()).idle();
        final ImEngine engine = ImEngineHolder.getEngine();
        final StoryEntry story = new StoryEntry();
        story.ownerId = 2;
        story.id = 1;

        assertTrue(AttachmentSharer.repost(AttachmentSharer.instance, this, 2, "Nice view",
                Collections.singletonList(new StoryAttachment(story)), null, 16));
        String history = "";
        // The send goes through a queue, so the history is polled every 100 ms, up to 100 times
        // (about ten seconds), until the text appears.
        for (int i = 0; i < 100 && !history.contains("Nice view"); i++) {
            Thread.sleep(100);
            history = engine.getConfig().getApiCallContext().execute(new ApiExtendedRequest.Builder()
                    .method("messages.getHistory").param("peer_id", "2").param("count", "1").version("5.84").build(), r -> r);
        }
        assertTrue(history.contains("Nice view"));
        // The quoted key checks that the history carries a story attachment, not only the word.
        assertTrue(history.contains("\"story\""));

        // a community is not a dialog a story is answered in
        assertFalse(AttachmentSharer.repost(AttachmentSharer.instance, this, -2, "Nice view",
                Collections.singletonList(new StoryAttachment(story)), null, 16));
    }
}
