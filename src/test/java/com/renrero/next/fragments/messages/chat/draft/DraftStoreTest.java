/*
 * Exercises DraftStore for dialog 10 with attachments parsed from JSON by AttachmentUtils.
 * getDraft returns a saved draft only while the store's dialog id matches, with its text and its
 * attachments in saved order. A second getDraft returns null, so a draft is handed back once. A
 * later save with an empty attachment list replaces the earlier attachments instead of merging
 * with them.
 */
package com.renrero.next.fragments.messages.chat.draft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.renrero.next.ApiServerTest;
import com.renrero.next.attachments.AttachmentUtils;
import com.renrero.next.attachments.LinkAttachment;
import com.renrero.next.attachments.PhotoAttachment;
import com.vk.core.util.AppContextHolder;
import com.vk.dto.common.Attachment;

import org.json.JSONObject;
import org.junit.Test;

import java.util.Arrays;

/**
 * A chat's unsent text and attachments are kept for its dialog and given back once.
 */
public class DraftStoreTest extends ApiServerTest {

    @Test
    public void keepsTheDraftOfADialogUntilRead() throws Exception {
        Attachment photo = AttachmentUtils.parse(new JSONObject("{\"type\":\"photo\",\"photo\":{\"id\":8,\"owner_id\":2}}"), null);
        Attachment link = AttachmentUtils.parse(new JSONObject("{\"type\":\"link\",\"link\":{\"url\":\"http://example.com/a\"}}"), null);
        DraftStore store = new DraftStore(10, AppContextHolder.context);
        store.saveDraft(Arrays.asList(photo, link), "see this");

        store.setDialogId(11);
        // While the store points at dialog 11 the draft of dialog 10 is not returned, and
        // switching back shows that the miss did not consume it.
        assertNull(store.getDraft(Arrays.<Attachment>asList(), ""));
        store.setDialogId(10);
        DraftStore.Draft draft = store.getDraft(Arrays.<Attachment>asList(), "");
        assertEquals("see this", draft.getText());
        assertEquals(8, ((PhotoAttachment) draft.getAttaches().get(0)).photoId);
        assertEquals("http://example.com/a", ((LinkAttachment) draft.getAttaches().get(1)).link.getUrl());
        // The successful read removed the draft, so the same call now returns null.
        assertNull(store.getDraft(Arrays.<Attachment>asList(), ""));
    }

    @Test
    public void aDraftSavedWithoutAttachmentsKeepsNoneOfTheEarlierOnes() throws Exception {
        Attachment photo = AttachmentUtils.parse(new JSONObject("{\"type\":\"photo\",\"photo\":{\"id\":8,\"owner_id\":2}}"), null);
        DraftStore store = new DraftStore(10, AppContextHolder.context);
        store.saveDraft(Arrays.asList(photo), "see this");
        store.saveDraft(Arrays.<Attachment>asList(), "see this");

        DraftStore.Draft draft = store.getDraft(Arrays.<Attachment>asList(), "");
        assertEquals("see this", draft.getText());
        assertEquals(0, draft.getAttaches().size());
    }
}
