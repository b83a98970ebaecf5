/*
 * Keeps one picture's available widths and picks the url to load for a target width. parse builds
 * it from the API's JSON array, CREATOR and serializeTo move the size list through the Serializer,
 * and getUrl scans all sizes on each call.
 */
package com.vk.dto.common;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.vk.core.serialize.Serializer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One picture in several widths, as the API lists it: [{url, width, height}, ...].
 */
public final class NotificationImage extends Serializer.StreamParcelableAdapter {
    public static final Serializer.Creator<NotificationImage> CREATOR = new Serializer.Creator<NotificationImage>() {
        @Override
        public NotificationImage createFromSerializer(@NonNull Serializer s) {
            return new NotificationImage(s.readArrayList(ImageSize.CREATOR));
        }

        @Override
        public NotificationImage[] newArray(int size) {
            return new NotificationImage[size];
        }
    };

    private final List<ImageSize> sizes;

    public NotificationImage(List<ImageSize> sizes) {
        // A null list becomes an empty one, so getUrl's loop never meets null and returns null for
        // a picture with no sizes.
        this.sizes = sizes == null ? new ArrayList<ImageSize>() : sizes;
    }

    public static NotificationImage parse(JSONArray array) {
        List<ImageSize> sizes = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.optJSONObject(i);
            if (o != null) {
                // The three-argument ImageSize constructor derives each size's type letter from
                // its dimensions; array entries that are not objects are skipped.
                sizes.add(new ImageSize(o.optString("url"), o.optInt("width"), o.optInt("height")));
            }
        }
        return new NotificationImage(sizes);
    }

    @Override
    public void serializeTo(@NonNull Serializer s) {
        s.writeList(sizes);
    }

    @Nullable
    public String getUrl(int width) {
        return getUrl(width, 1f);
    }

    /**
     * The narrowest picture that is wide enough: at least width / tolerance wide, so with 1.1 a
     * picture up to a tenth narrower still does. With none wide enough, the widest one.
     */
    @Nullable
    public String getUrl(int width, float tolerance) {
        ImageSize best = null;
        ImageSize widest = null;
        for (ImageSize size : sizes) {
            if (widest == null || size.getWidth() > widest.getWidth()) {
                widest = size;
            }
            // For example, with sizes 100, 200 and 400 wide and a width of 300: at tolerance 1
            // only 400 qualifies. At 1.5, 200 × 1.5 = 300 qualifies and wins as the narrower. For
            // a width of 500 at tolerance 1 none qualifies, so 400, the widest, is returned.
            if (size.getWidth() * tolerance >= width && (best == null || size.getWidth() < best.getWidth())) {
                best = size;
            }
        }
        ImageSize pick = best != null ? best : widest;
        return pick == null ? null : pick.getUrl();
    }
}
