package com.renrero.next.attachments;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import com.renrero.next.ApiServerTest;

import org.junit.Test;

/**
 * Attachments travel between screens in parcels: each is read back by its CREATOR in the order it
 * wrote its fields, whether it writes them in serializeTo or in the older writeTo.
 */
public class AttachmentParcelTest extends ApiServerTest {

    private static <T> T roundTrip(android.os.Parcelable attachment, android.os.Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        attachment.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        T copy = creator.createFromParcel(parcel);
        parcel.recycle();
        return copy;
    }

    @Test
    public void attachmentsComeBackFromAParcel() {
        NoteAttachment note = roundTrip(new NoteAttachment("Shopping list", 12, 3), NoteAttachment.CREATOR);
        assertEquals("Shopping list", note.text);
        assertEquals(12, note.noteId);
        assertEquals(3, note.ownerId);
        assertEquals("Note", note.getTitle());

        WikiAttachment wiki = roundTrip(new WikiAttachment("Rules", "http://example.com/rules", 7, -5), WikiAttachment.CREATOR);
        assertEquals("http://example.com/rules", wiki.url);
        assertEquals(-5, wiki.ownerId);

        PostReplyAttachment reply = roundTrip(new PostReplyAttachment(1, 2, 3, "key", "Agreed"), PostReplyAttachment.CREATOR);
        assertEquals("wall1_2?reply=3", reply.toString());
        assertEquals("Agreed", reply.getReplyText());
    }
}
