/*
 * Holds a titled image entry with a link, an image and optional meta data. It is built either from
 * a JSON object through JSON_CREATOR or from a Serializer stream through CREATOR. serializeTo
 * writes the fields in the same order that the Serializer constructor reads them, so the two must
 * be changed together.
 */
package com.vk.music.dto;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.vk.core.serialize.Serializer;
import com.vk.dto.common.Image;
import com.renrero.next.data.JsonParser;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomImage extends Serializer.StreamParcelableAdapter {

    public static final JsonParser<CustomImage> JSON_CREATOR = new JsonParser<CustomImage>() {
        @Override
        public CustomImage parse(JSONObject json) throws JSONException {
            return new CustomImage(json);
        }
    };

    public static final Serializer.Creator<CustomImage> CREATOR = new Serializer.Creator<CustomImage>() {
        @Override
        public CustomImage createFromSerializer(@NonNull Serializer s) {
            return new CustomImage(s);
        }

        @Override
        public CustomImage[] newArray(int size) {
            return new CustomImage[size];
        }
    };

    public final String title;
    public final String subtitle;
    public final String url;
    public final Image image;
    /**
     * Declared nullable; on the JSON path it is filled through JsonParser.parseObject from the
     * "meta" key.
     */
    @Nullable
    public final Meta meta;

    /**
     * Reads title, subtitle, url, image and meta in exactly the order serializeTo writes them;
     * reordering either side would misread the stream.
     */
    public CustomImage(Serializer s) {
        title = s.readString();
        subtitle = s.readString();
        url = s.readString();
        image = (Image) s.readStreamParcelable(Image.class.getClassLoader());
        meta = (Meta) s.readStreamParcelable(Meta.class.getClassLoader());
    }

    public CustomImage(JSONObject o) throws JSONException {
        title = o.optString("title");
        subtitle = o.optString("subtitle");
        url = o.optString("url");
        // The image is built from the "image" JSON array, not from a nested object.
        image = new Image(o.optJSONArray("image"));
        meta = JsonParser.parseObject(o, "meta", Meta.JSON_CREATOR);
    }

    @Override
    public final void serializeTo(Serializer out) {
        out.writeString(title);
        out.writeString(subtitle);
        out.writeString(url);
        out.writeStreamParcelable(image);
        out.writeStreamParcelable(meta);
    }

    @Override
    public String toString() {
        return "CustomImage<" + title + ", " + url + ">";
    }
}
