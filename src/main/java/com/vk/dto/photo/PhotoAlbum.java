/*
 * Builds an album from an API object or from the Serializer stream, and writes it back with
 * serializeTo. CREATOR fills a blank album made by the no-argument constructor. It reads the
 * fields in the order serializeTo writes them, so the two must change together.
 */
package com.vk.dto.photo;

import android.support.annotation.NonNull;

import com.vk.core.serialize.Serializer;

import org.json.JSONObject;

/**
 * A photo album: its ids, title, description, cover thumbnail and number of photos.
 */
public class PhotoAlbum extends Serializer.StreamParcelableAdapter {
    public static final Serializer.Creator<PhotoAlbum> CREATOR = new Serializer.Creator<PhotoAlbum>() {
        @Override
        public PhotoAlbum createFromSerializer(@NonNull Serializer s) {
            PhotoAlbum album = new PhotoAlbum();
            album.id = s.readInt();
            album.ownerId = s.readInt();
            album.title = s.readString();
            album.description = s.readString();
            album.thumbUrl = s.readString();
            album.size = s.readInt();
            return album;
        }

        @Override
        public PhotoAlbum[] newArray(int size) {
            return new PhotoAlbum[size];
        }
    };

    public int id;
    public int ownerId;
    public String title;
    public String description;
    public String thumbUrl;
    public int size;

    public PhotoAlbum() {
    }

    public PhotoAlbum(JSONObject json) {
        id = json.optInt("id");
        ownerId = json.optInt("owner_id");
        // A missing title or description becomes an empty string. A missing "thumb_src" leaves
        // thumbUrl null, so an album without a cover has no thumbnail address.
        title = json.optString("title");
        description = json.optString("description");
        thumbUrl = json.optString("thumb_src", null);
        // size is the album's photo count, which the object gives; it is 0 when absent.
        size = json.optInt("size");
    }

    @Override
    public void serializeTo(@NonNull Serializer s) {
        s.writeInt(id);
        s.writeInt(ownerId);
        s.writeString(title);
        s.writeString(description);
        s.writeString(thumbUrl);
        s.writeInt(size);
    }
}
