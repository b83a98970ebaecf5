/*
 * List of the available sizes of one picture, with lookups that pick a size by type letter or by
 * nearness to a target width or height. It can be built from a size list, a JSON array of size
 * objects or the stream Serializer, and it writes back to both the Serializer and JSON. The
 * nearness lookups all go through findClosestSize. They differ only in the dimension compared and
 * in whether each new pick must be larger than the last.
 */
package com.vk.dto.common;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.vk.core.serialize.Serializer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Image extends Serializer.StreamParcelableAdapter {
    public static final Serializer.Creator<Image> CREATOR = new Serializer.Creator<Image>() {
        @Override
        public final Image createFromSerializer(@NonNull Serializer serializer) {
            return new Image(serializer);
        }

        @Override
        @NonNull
        public final Image[] newArray(int i) {
            return new Image[i];
        }
    };
    /**
     * Shared instance with no sizes, so isEmpty returns true and getAspectRatio returns -1.
     */
    public static final Image EMPTY = new Image(new ArrayList());
    private final List<ImageSize> sizes;

    public interface ConvertToImage {

        public enum Type {
            image,
            video,
            gif,
            live
        }

        @Nullable
        Image getImage();

        Type getType();
    }

    @Override
    public final void serializeTo(@NonNull Serializer serializer) {
        serializer.writeStreamParcelableList(this.sizes);
    }

    public Image(Serializer serializer) {
        this(serializer.readStreamParcelableList(ImageSize.CREATOR));
    }

    /**
     * Keeps the given list itself, so later changes to that list show through getSizes.
     */
    public Image(List<ImageSize> list) {
        this.sizes = list;
    }

    public Image(JSONArray jsonArray) throws JSONException {
        this.sizes = new ArrayList();
        // A null array gives an empty list, and entries that are not JSON objects are skipped.
        for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
            JSONObject sizeJson = jsonArray.optJSONObject(i);
            if (sizeJson != null) {
                this.sizes.add(new ImageSize(sizeJson));
            }
        }
    }

    public final boolean isEmpty() {
        return this.sizes.isEmpty();
    }

    public final float getAspectRatio() {
        List list = this.sizes;
        ImageSize imageSize = null;
        if (!(list == null || list.isEmpty())) {
            imageSize = (ImageSize) this.sizes.get(this.sizes.size() - 1);
        }
        // Only the last size is used. No sizes or a zero side gives -1, while width 800 and height
        // 600 give about 1.33.
        if (imageSize == null || imageSize.getWidth() == 0 || imageSize.getHeight() == 0) {
            return -1.0f;
        }
        return ((float) imageSize.getWidth()) / ((float) imageSize.getHeight());
    }

    /** The url of the size closest to the given one, or null with no sizes. */
    @Nullable
    public final String getUrl(int target) {
        ImageSize size = getClosestSize(target);
        return size != null ? size.getUrl() : null;
    }

    /**
     * Compares heights, while getClosestSizeByWidth compares widths.
     */
    @Nullable
    public final ImageSize getClosestSize(int target) {
        return findClosestSize(target, false, false);
    }

    @Nullable
    public final ImageSize getClosestSize(int target, boolean growingOnly) {
        return findClosestSize(target, false, growingOnly);
    }

    @Nullable
    public final ImageSize getClosestSizeByWidth(int target) {
        return findClosestSize(target, true, false);
    }

    // Picks the size whose width (or height) is nearest to the target;
    // with growingOnly, a candidate must also be larger than the current pick
    @Nullable
    private ImageSize findClosestSize(int target, boolean byWidth, boolean growingOnly) {
        if (this.sizes == null) {
            return null;
        }
        ImageSize best = null;
        for (ImageSize candidate : this.sizes) {
            if (best != null) {
                int bestValue;
                if (byWidth) {
                    bestValue = best.getWidth();
                } else {
                    bestValue = best.getHeight();
                }
                int candidateValue;
                if (byWidth) {
                    candidateValue = candidate.getWidth();
                } else {
                    candidateValue = candidate.getHeight();
                }
                // With growingOnly, heights 600 then 300 and target 320, the 300 is skipped for
                // being smaller than 600, so 600 is returned.
                if (growingOnly && bestValue >= candidateValue) {
                    continue;
                }
                int bestDistance = Math.abs(bestValue - target);
                // Ties keep the earlier size. With heights 100, 300, 600 and target 320, 100 is
                // taken first. 300 replaces it (distance 20 against 220), and 600 is skipped (280
                // against 20).
                if (Math.abs(candidateValue - target) >= bestDistance) {
                    continue;
                }
            }
            best = candidate;
        }
        return best;
    }

    @Nullable
    public final ImageSize getSizeByType(char type) {
        // Returns the first size with that type letter, or null if none matches.
        for (ImageSize imageSize : this.sizes) {
            if (imageSize.getType() == type) {
                return imageSize;
            }
        }
        return null;
    }

    public final List<ImageSize> getSizes() {
        return this.sizes;
    }

    /**
     * Returns a new list that callers can change without touching this image, whereas getSizes
     * returns the backing list itself.
     */
    public final List<ImageSize> copySizes() {
        return new ArrayList<>(this.sizes);
    }

    @NonNull
    public final JSONArray toJson() {
        JSONArray jsonArray = new JSONArray();
        for (ImageSize size : this.sizes) {
            jsonArray.put(size.toJson());
        }
        return jsonArray;
    }
}
