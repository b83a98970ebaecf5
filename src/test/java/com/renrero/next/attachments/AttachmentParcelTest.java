/*
 * Writes each attachment into an Android Parcel and reads it back through its CREATOR. It then
 * checks that fields survive, along with the strings built from them: toString forms, links,
 * titles and the chosen preview size. Story entries are also checked for state set after parsing,
 * such as seen, a parent story and a local upload's key and file, which must be written too.
 */
package com.renrero.next.attachments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import com.renrero.next.ApiServerTest;
import com.vk.dto.common.ImageSize;
import com.vk.dto.common.NotificationImage;
import com.vk.dto.stories.model.StoryEntry;
import com.vk.dto.stories.model.StoryEntryExtended;

import org.json.JSONObject;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;

/**
 * Attachments travel between screens in parcels: each is read back by its CREATOR in the order it
 * wrote its fields, whether it writes them in serializeTo or in the older writeTo.
 */
public class AttachmentParcelTest extends ApiServerTest {

    /**
     * Writing leaves the parcel's position at the end, so it is reset to 0 before reading. Without
     * that, the creator would read past the data. The parcel is recycled once the copy exists.
     */
    private static <T> T roundTrip(android.os.Parcelable attachment, android.os.Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        attachment.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        T copy = creator.createFromParcel(parcel);
        parcel.recycle();
        return copy;
    }

    @Test
    public void attachmentsComeBackFromAParcel() throws Exception {
        NoteAttachment note = roundTrip(new NoteAttachment("Shopping list", 12, 3), NoteAttachment.CREATOR);
        assertEquals("Shopping list", note.text);
        assertEquals(12, note.noteId);
        assertEquals(3, note.ownerId);
        // The title "Note" is fixed by the type, not taken from the note's text.
        assertEquals("Note", note.getTitle());

        WikiAttachment wiki = roundTrip(new WikiAttachment("Rules", "http://example.com/rules", 7, -5), WikiAttachment.CREATOR);
        assertEquals("http://example.com/rules", wiki.url);
        assertEquals(-5, wiki.ownerId);

        PostReplyAttachment reply = roundTrip(new PostReplyAttachment(1, 2, 3, "key", "Agreed"), PostReplyAttachment.CREATOR);
        // Built as wall{owner}_{post}?reply={reply id} from the arguments 1, 2 and 3; the access
        // key does not appear.
        assertEquals("wall1_2?reply=3", reply.toString());
        assertEquals("Agreed", reply.getReplyText());

        GraffitiAttachment graffiti = roundTrip(new GraffitiAttachment(7, 5, "http://example.com/g.png", 300, 200, "k"), GraffitiAttachment.CREATOR);
        // With id 7, owner 5 and key "k", the id string is doc5_7_k: owner before id, key last.
        assertEquals("doc5_7_k", graffiti.toString());
        assertEquals("http://example.com/g.png", graffiti.getUrl());

        NotificationImage image = new NotificationImage(Arrays.asList(new ImageSize("http://example.com/64.png", 64, 64),
                new ImageSize("http://example.com/128.png", 128, 128), new ImageSize("http://example.com/256.png", 256, 256)));
        StickerAttachment sticker = roundTrip(new StickerAttachment(5, image, "key", 9), StickerAttachment.CREATOR);
        assertEquals(5, sticker.stickerId);
        // From sizes 64, 128 and 256 the preview picks the 128 image.
        assertEquals("http://example.com/128.png", sticker.getPreviewUrl());

        StoryAttachment story = roundTrip(new StoryAttachment(new StoryEntry(new JSONObject("{\"id\":2,\"owner_id\":1,\"access_key\":\"k\"}"))),
                StoryAttachment.CREATOR);
        // The link is built from owner 1, id 2 and access key "k", in that order, as story1_2_k.
        assertEquals("vk.com/story1_2_k", story.getStoryLink());
    }

    @Test
    public void aStoryComesBackWithWhatWasSetAfterReading() throws Exception {
        // seen and the parent story are set after parsing the JSON, so they survive only if the
        // parcel writes them as well.
        StoryEntry viewed = new StoryEntry(new JSONObject("{\"id\":2,\"owner_id\":1}"));
        viewed.seen = true;
        viewed.setParentStory(new StoryEntryExtended(new StoryEntry(new JSONObject("{\"id\":9,\"owner_id\":3}")), null));
        StoryEntry copy = roundTrip(viewed, StoryEntry.CREATOR);
        assertTrue(copy.seen);
        assertEquals(9, copy.parentStory.getStory().id);

        // A local upload has no server data. Its key, id and file must still come back: the key
        // reads as uniqueKey joined to the id, "photo_4".
        StoryEntry upload = new StoryEntry();
        upload.isLocal = true;
        upload.id = 4;
        upload.uniqueKey = "photo";
        upload.file = new File("/sdcard/story.jpg");
        StoryEntry uploadCopy = roundTrip(upload, StoryEntry.CREATOR);
        assertEquals("photo_4", uploadCopy.getUniqueKey());
        assertEquals(upload.file, uploadCopy.file);
    }
}
