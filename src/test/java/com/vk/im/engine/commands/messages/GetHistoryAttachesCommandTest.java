/*
 * Sends two messages into dialog 2 through the raw API, then pages through the dialog's attachment
 * history by media type. Paging follows the nextFrom cursor of each response: a null cursor passed
 * in starts from the newest attachment, and a null cursor coming back means the last page.
 */
package com.vk.im.engine.commands.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.renrero.next.ImServerTest;
import com.renrero.next.im.ImEngineHolder;
import com.vk.auth.AuthConfig;
import com.vk.im.api.ApiExtendedRequest;
import com.vk.im.engine.ImEngine;
import com.vk.im.engine.models.attaches.AttachDoc;
import com.vk.im.engine.models.attaches.AttachImage;
import com.vk.im.engine.models.attaches.HistoryAttachesResponse;
import com.vk.im.engine.models.attaches.MediaType;

import org.junit.Test;

/**
 * A dialog's attachment history lists the attachments of one kind sent in it, newest first, page by page.
 */
public class GetHistoryAttachesCommandTest extends ImServerTest {

    /**
     * Posts one message with the given attachment list to peer 2. The random_id is the hash of the
     * attachment string, so the two sends below, with different strings, get different ids.
     */
    private static void send(ImEngine engine, String attachment) throws Exception {
        engine.getConfig().getApiCallContext().execute(new ApiExtendedRequest.Builder().method("messages.send")
                .param("peer_id", "2").param("attachment", attachment).param("random_id", String.valueOf(attachment.hashCode()))
                .version("5.84").build(), r -> r);
    }

    @Test
    public void theDocumentsAndPhotosSentInADialogArePagedNewestFirst() throws Exception {
        final AuthConfig account = signIn(1);
        ImEngineHolder.updateCredentials(account.getAccessToken(), account.getSecret());
        // Drains the main looper so that work queued there by the credential update has run before
        // the engine is fetched.
        shadowOf(Looper.getMainLooper()).idle();
        final ImEngine engine = ImEngineHolder.getEngine();
        send(engine, "photo1_1,doc1_1");
        send(engine, "doc1_2");

        // A page size of 1 with no cursor gives only the newest document. The second send carried
        // only a document, so its document comes before the one from the first send.
        final HistoryAttachesResponse first = engine.executeBlocking(null, new GetHistoryAttachesCommand(2, MediaType.DOC, null, 1));
        assertEquals("plan.pdf", ((AttachDoc) first.getHistoryAttaches().get(0).getAttach()).getTitle());
        final HistoryAttachesResponse second = engine.executeBlocking(null,
                new GetHistoryAttachesCommand(2, MediaType.DOC, first.getNextFrom(), 1));
        assertEquals("notes.txt", ((AttachDoc) second.getHistoryAttaches().get(0).getAttach()).getTitle());
        assertNull(second.getNextFrom());

        // Photos are counted separately from documents, so the first send's photo is the only item
        // even with room for 10.
        final HistoryAttachesResponse photos = engine.executeBlocking(null, new GetHistoryAttachesCommand(2, MediaType.PHOTO, null, 10));
        assertEquals(1, photos.getHistoryAttaches().size());
        assertEquals(1, ((AttachImage) photos.getHistoryAttaches().get(0).getAttach()).getId());
    }
}
