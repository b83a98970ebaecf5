/*
 * Holds a note's text and ids for attaching, and serializes the text, the note id and the owner id
 * in that order.
 */
package com.renrero.next.attachments;

import android.support.annotation.NonNull;

import com.vk.core.serialize.Serializer;
import com.vk.core.util.AppContextHolder;
import com.renrero.next.R;

public class NoteAttachment extends DefaultAttachment {
    public static final Serializer.Creator<NoteAttachment> CREATOR = new Serializer.Creator<NoteAttachment>() {
        public NoteAttachment createFromSerializer(Serializer s) {
            // Java evaluates arguments left to right, so the three reads follow the order writeTo
            // writes them in.
            return new NoteAttachment(s.readString(), s.readInt(), s.readInt());
        }

        public NoteAttachment[] newArray(int size) {
            return new NoteAttachment[size];
        }
    };
    public String text;
    public int noteId;
    public int ownerId;
    /** The note's page, opened in the app to read it. */
    public String url;

    public NoteAttachment(String text, int noteId, int ownerId) {
        this.text = text;
        this.noteId = noteId;
        this.ownerId = ownerId;
    }

    /**
     * url is not written, so an instance rebuilt by CREATOR has a null url.
     */
    @Override
    public final void writeTo(@NonNull Serializer s) {
        s.writeString(text);
        s.writeInt(noteId);
        s.writeInt(ownerId);
    }

    @Override
    public final String getTitle() {
        return AppContextHolder.context.getString(R.string.attach_note);
    }
}
