/*
 * An album attachment that keeps its cover in PhotoAttachment's photo and adds the album's id,
 * owner, title, description and photo count. It is built either from the API's album JSON or from
 * a Serializer. writeToParcel writes the fields in exactly the order the CREATOR reads them back.
 */
package com.renrero.next.attachments;

import android.support.annotation.NonNull;

import com.vk.core.serialize.Serializer;
import com.vk.dto.photo.Photo;

import org.json.JSONObject;

/**
 * A photo album attached to a post: shown by its cover photo, with its title and photo count.
 */
public class AlbumAttachment extends PhotoAttachment {

    public static final Serializer.Creator<AlbumAttachment> CREATOR = new Serializer.Creator<AlbumAttachment>() {
        @Override
        public AlbumAttachment createFromSerializer(Serializer s) {
            Photo cover = s.readStreamParcelable(Photo.class.getClassLoader());
            // Java evaluates the arguments left to right, so these reads follow writeToParcel's
            // order: id, ownerId, title, description, photoCount. Changing one side without the
            // other shifts every field after the change.
            return new AlbumAttachment(cover, s.readInt(), s.readInt(), s.readString(), s.readString(), s.readInt());
        }

        @Override
        public AlbumAttachment[] newArray(int size) {
            return new AlbumAttachment[size];
        }
    };

    public final int id;
    public String title;
    public String description;
    public int photoCount;

    public AlbumAttachment(@NonNull Photo cover, int id, int ownerId, String title, String description, int photoCount) {
        super(cover);
        this.id = id;
        // ownerId is not declared in this class; the album's owner goes into the inherited field
        // after the superclass constructor has run.
        this.ownerId = ownerId;
        this.title = title;
        this.description = description;
        this.photoCount = photoCount;
    }

    /** An "album" attachment: its cover under "thumb". */
    public static AlbumAttachment fromJson(JSONObject json) {
        // The photo count comes from the API's size field. A missing number reads as 0, and a
        // missing title or description reads as empty text.
        return new AlbumAttachment(new Photo(json.optJSONObject("thumb")), json.optInt("id"), json.optInt("owner_id"),
                json.optString("title"), json.optString("description"), json.optInt("size"));
    }

    @Override
    public void writeToParcel(@NonNull Serializer s) {
        // The cover is written first because the CREATOR reads it before any other field.
        s.writeStreamParcelable(photo);
        s.writeInt(id);
        s.writeInt(ownerId);
        s.writeString(title);
        s.writeString(description);
        s.writeInt(photoCount);
    }

    /** Album covers are shown at 3:2. */
    public float getAspectRatio() {
        return 1.5f;
    }
}
