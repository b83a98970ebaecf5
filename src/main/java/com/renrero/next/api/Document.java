/*
 * Holds one document as the API answer or a saved stream gives it. PARSER builds it from JSON
 * through the JSON constructor, and CREATOR rebuilds it from what serializeTo wrote, field by
 * field in the same order. The getters give Document2's title, extension, size and date to list
 * rows.
 */
package com.renrero.next.api;

import android.support.annotation.NonNull;

import com.vk.core.serialize.Serializer;
import com.renrero.next.data.JsonParser;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A document (a file the user keeps: a text, an archive, a gif ...), as docs.* give it, with its
 * previews: a picture (thumbUrl) and, for a gif, a video (videoUrl) of width x height.
 */
public class Document extends Serializer.StreamParcelableAdapter implements Document2 {
    /**
     * Lets list requests read each item by passing its JSON object to the JSON constructor.
     */
    public static final JsonParser<Document> PARSER = Document::new;

    /**
     * Reads the thirteen fields in exactly the order serializeTo writes them; adding, dropping or
     * reordering a field on one side only shifts every later read.
     */
    public static final Serializer.Creator<Document> CREATOR = new Serializer.Creator<Document>() {
        @Override
        public Document createFromSerializer(@NonNull Serializer s) {
            Document d = new Document();
            d.id = s.readInt();
            d.ownerId = s.readInt();
            d.title = s.readString();
            d.size = s.readInt();
            d.ext = s.readString();
            d.url = s.readString();
            d.date = s.readInt();
            d.type = s.readInt();
            d.accessKey = s.readString();
            d.thumbUrl = s.readString();
            d.videoUrl = s.readString();
            d.width = s.readInt();
            d.height = s.readInt();
            return d;
        }

        @Override
        public Document[] newArray(int size) {
            return new Document[size];
        }
    };

    public int id;
    public int ownerId;
    public String title;
    public int size;
    public String ext;
    public String url;
    public int date;
    public int type;
    public String accessKey;
    public String thumbUrl;
    public String videoUrl;
    public int width;
    public int height;

    public Document() {
    }

    public Document(@NonNull JSONObject json) {
        id = json.optInt("id");
        ownerId = json.optInt("owner_id");
        title = json.optString("title");
        size = json.optInt("size");
        ext = json.optString("ext");
        url = json.optString("url");
        date = json.optInt("date");
        type = json.optInt("type");
        // The access key is null, not an empty string, when the answer has none.
        accessKey = json.optString("access_key", null);
        JSONObject preview = json.optJSONObject("preview");
        // Without a preview, thumbUrl and videoUrl stay null and width and height stay 0.
        if (preview == null) {
            return;
        }
        JSONObject photo = preview.optJSONObject("photo");
        JSONArray sizes = photo != null ? photo.optJSONArray("sizes") : null;
        // Only the first listed size is used; its "src" is taken, or its "url" when it has no
        // "src".
        if (sizes != null && sizes.length() > 0) {
            JSONObject first = sizes.optJSONObject(0);
            thumbUrl = first.optString("src", first.optString("url"));
            width = first.optInt("width");
            height = first.optInt("height");
        }
        JSONObject video = preview.optJSONObject("video");
        if (video != null) {
            videoUrl = video.optString("src");
            // The video's own size overrides the picture's, and a missing key keeps the picture's
            // value: a 320x240 picture with a video giving only width 640 ends as 640x240.
            width = video.optInt("width", width);
            height = video.optInt("height", height);
        }
    }

    /** Whether the document is a web page (html), opened as one. */
    public boolean hasWebPage() {
        return "html".equalsIgnoreCase(ext) || "htm".equalsIgnoreCase(ext);
    }

    public String getExtension() {
        return ext;
    }

    public String getTitle() {
        return title;
    }

    public int getSize() {
        return size;
    }

    public int getDate() {
        return date;
    }

    /**
     * The write order here must match the read order in CREATOR.
     */
    @Override
    public void serializeTo(@NonNull Serializer s) {
        s.writeInt(id);
        s.writeInt(ownerId);
        s.writeString(title);
        s.writeInt(size);
        s.writeString(ext);
        s.writeString(url);
        s.writeInt(date);
        s.writeInt(type);
        s.writeString(accessKey);
        s.writeString(thumbUrl);
        s.writeString(videoUrl);
        s.writeInt(width);
        s.writeInt(height);
    }
}
