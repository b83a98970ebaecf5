/*
 * Holds an album reference read from the API's JSON, and writes it to and reads it back from a
 * Serializer stream.
 */
package com.vk.music.dto;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.vk.core.serialize.Serializer;
import com.vk.dto.music.Thumb;

import org.json.JSONObject;

/**
 * The album a track belongs to, as the track's album object names it.
 */
public class AlbumLink extends Serializer.StreamParcelableAdapter {

    /**
     * Serializer calls this to rebuild instances from the stream.
     */
    public static final Serializer.Creator<AlbumLink> CREATOR = new Serializer.Creator<AlbumLink>() {
        @Override
        public AlbumLink createFromSerializer(@NonNull Serializer s) {
            return new AlbumLink(s);
        }

        @Override
        public AlbumLink[] newArray(int size) {
            return new AlbumLink[size];
        }
    };

    public final int id;
    public final int ownerId;
    public final String accessKey;
    public final String title;
    @Nullable
    public final Thumb thumb;

    /**
     * Absent keys give 0 for the ids and an empty string for the texts; thumb stays null without a
     * "thumb" object.
     */
    public AlbumLink(@NonNull JSONObject o) {
        id = o.optInt("id");
        ownerId = o.optInt("owner_id");
        accessKey = o.optString("access_key");
        title = o.optString("title");
        JSONObject t = o.optJSONObject("thumb");
        thumb = t != null ? new Thumb(t) : null;
    }

    /**
     * Reads fields in exactly the order serializeTo writes them; changing one side without the
     * other misreads every later field.
     */
    AlbumLink(@NonNull Serializer s) {
        id = s.readInt();
        ownerId = s.readInt();
        accessKey = s.readString();
        title = s.readString();
        thumb = s.readStreamParcelable(Thumb.class.getClassLoader());
    }

    @Override
    public void serializeTo(@NonNull Serializer s) {
        s.writeInt(id);
        s.writeInt(ownerId);
        s.writeString(accessKey);
        s.writeString(title);
        s.writeStreamParcelable(thumb);
    }
}
