/*
 * Album of goods with an id, owner, title, cover photo, item count and update time, all final once
 * built. It is built from JSON through PARSER or from the stream Serializer through CREATOR.
 * serializeTo writes the fields in the order the Serializer constructor reads them.
 */
package com.vk.dto.common;

import android.support.annotation.NonNull;

import com.vk.core.serialize.Serializer;
import com.vk.dto.photo.Photo;
import com.renrero.next.data.JsonParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GoodAlbum extends Serializer.StreamParcelableAdapter {
    public static final Serializer.Creator<GoodAlbum> CREATOR = new Serializer.Creator<GoodAlbum>() {
        @Override
        public final GoodAlbum createFromSerializer(@NonNull Serializer serializer) {
            return new GoodAlbum(serializer);
        }

        @Override
        public final GoodAlbum[] newArray(int i) {
            return new GoodAlbum[i];
        }
    };
    public static final JsonParser<GoodAlbum> PARSER = new JsonParser<GoodAlbum>() {
        @Override
        public final GoodAlbum parse(JSONObject jsonObject) throws JSONException {
            return new GoodAlbum(jsonObject);
        }
    };
    public final int count;
    public final int id;
    public final int updatedTime;
    public final int ownerId;
    public final Photo photo;
    public final String title;

    @Override
    public final void serializeTo(Serializer serializer) {
        serializer.writeInt(this.id);
        serializer.writeInt(this.ownerId);
        serializer.writeString(this.title);
        // The photo is nested as a stream parcelable between title and count. The reader loads it
        // at the same position using Photo's class loader.
        serializer.writeStreamParcelable(this.photo);
        serializer.writeInt(this.count);
        serializer.writeInt(this.updatedTime);
    }

    public GoodAlbum(Serializer serializer) {
        this.id = serializer.readInt();
        this.ownerId = serializer.readInt();
        this.title = serializer.readString();
        this.photo = (Photo) serializer.readStreamParcelable(Photo.class.getClassLoader());
        this.count = serializer.readInt();
        this.updatedTime = serializer.readInt();
    }

    public GoodAlbum(JSONObject json) {
        // Each numeric field uses optInt, so a missing key gives 0 rather than an exception,
        // unlike City's JSON constructor.
        this.id = json.optInt("id");
        this.ownerId = json.optInt("owner_id");
        this.title = json.optString("title");
        JSONObject photoJson = json.optJSONObject("photo");
        if (photoJson != null) {
            this.photo = new Photo(photoJson);
        } else {
            // Placeholder photo when the album has no cover
            List<ImageSize> sizes = new ArrayList<>(1);
            sizes.add(new ImageSize("", 432, 249, 'r'));
            this.photo = new Photo(new Image(sizes));
        }
        this.count = json.optInt("count");
        this.updatedTime = json.optInt("updated_time");
    }
}
