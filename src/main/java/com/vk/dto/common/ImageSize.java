package com.vk.dto.common;

import android.support.annotation.NonNull;

import com.vk.core.serialize.Serializer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One size of a picture: its url, width, height and the API's one-letter size type.
 */
public final class ImageSize extends Serializer.StreamParcelableAdapter {

    public static final Serializer.Creator<ImageSize> CREATOR = new Serializer.Creator<ImageSize>() {
        @Override
        public ImageSize createFromSerializer(@NonNull Serializer s) {
            return new ImageSize(s.readString(), s.readInt(), s.readInt(), (char) s.readInt());
        }

        @Override
        public ImageSize[] newArray(int size) {
            return new ImageSize[size];
        }
    };

    private final String url;
    private final int width;
    private final int height;
    private final char type;

    public ImageSize(String url, int width, int height, char type) {
        this.url = url;
        this.width = width;
        this.height = height;
        this.type = type;
    }

    public ImageSize(String url, int width, int height) {
        this(url, width, height, getTypeForSize(width, height));
    }

    /**
     * The url is under "url" or, in photo sizes, "src"; a missing type is worked out from the size.
     */
    public ImageSize(@NonNull JSONObject json) {
        url = json.has("url") ? json.optString("url") : json.optString("src");
        width = json.optInt("width");
        height = json.optInt("height");
        String t = json.optString("type");
        type = t.isEmpty() ? getTypeForSize(width, height) : t.charAt(0);
    }

    /**
     * The API's size letters by the longer side: s up to 75, m up to 130, x up to 604, y up to 807,
     * z up to 1280, w above.
     */
    /** The types getTypeForSize gives: the sizes that keep the picture's proportions. */
    public static final java.util.List<Character> SIZES = java.util.Arrays.asList('s', 'm', 'x', 'y', 'z', 'w');

    public static char getTypeForSize(int width, int height) {
        int side = Math.max(width, height);
        if (side <= 75) return 's';
        if (side <= 130) return 'm';
        if (side <= 604) return 'x';
        if (side <= 807) return 'y';
        if (side <= 1280) return 'z';
        return 'w';
    }

    @Override
    public void serializeTo(@NonNull Serializer s) {
        s.writeString(url);
        s.writeInt(width);
        s.writeInt(height);
        s.writeInt(getType());
    }

    /**
     * The size the way the API writes it, so that the JSON constructor reads it back.
     */
    @NonNull
    public JSONObject toJson() {
        try {
            return new JSONObject().put("url", url).put("width", width).put("height", height).put("type", String.valueOf(type));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getUrl() {
        return url;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public char getType() {
        return type;
    }
}
