/*
 * Maps picture widths to urls. The JSON constructor collects the photo_<width> keys, and the
 * stream constructor and serializeTo move the map as a count followed by width and url pairs.
 * getUrl picks a url for a wanted width. The TreeMap keeps widths sorted, which the ceiling lookup
 * needs.
 */
package com.vk.dto.music;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.vk.core.serialize.Serializer;

import org.json.JSONObject;

import java.util.Iterator;
import java.util.TreeMap;

/**
 * A cover picture of an album, playlist or podcast: its urls by width, from the API's photo_WIDTH keys.
 */
public class Thumb extends Serializer.StreamParcelableAdapter {

    public static final Serializer.Creator<Thumb> CREATOR = new Serializer.Creator<Thumb>() {
        @Override
        public Thumb createFromSerializer(@NonNull Serializer s) {
            return new Thumb(s);
        }

        @Override
        public Thumb[] newArray(int size) {
            return new Thumb[size];
        }
    };

    private static final String PHOTO = "photo_";

    public final int width;
    public final int height;
    private final TreeMap<Integer, String> urls = new TreeMap<>();

    public Thumb(@NonNull JSONObject o) {
        width = o.optInt("width");
        height = o.optInt("height");
        for (Iterator<String> keys = o.keys(); keys.hasNext(); ) {
            String key = keys.next();
            if (key.startsWith(PHOTO)) {
                try {
                    // photo_600 gives width 600; a suffix that is not a whole number throws
                    // NumberFormatException and that key is left out.
                    urls.put(Integer.parseInt(key.substring(PHOTO.length())), o.optString(key));
                } catch (NumberFormatException ignored) {
                }
            }
        }
    }

    public Thumb(@NonNull Serializer s) {
        width = s.readInt();
        height = s.readInt();
        // The count serializeTo wrote tells how many width and url pairs follow.
        int n = s.readInt();
        for (int i = 0; i < n; i++) {
            urls.put(s.readInt(), s.readString());
        }
    }

    @Override
    public void serializeTo(@NonNull Serializer s) {
        s.writeInt(width);
        s.writeInt(height);
        s.writeInt(urls.size());
        for (Integer w : urls.keySet()) {
            s.writeInt(w);
            s.writeString(urls.get(w));
        }
    }

    /**
     * The smallest picture at least this wide, else the largest there is; null for a thumb with no pictures.
     */
    @Nullable
    public String getUrl(int width) {
        // With widths 130, 300 and 600, asking for 200 gives 300; asking for 1000 has no ceiling,
        // so 600, the largest, is used.
        Integer key = urls.ceilingKey(width);
        if (key == null && !urls.isEmpty()) {
            key = urls.lastKey();
        }
        return key != null ? urls.get(key) : null;
    }
}
