/*
 * Represents a graffiti image that belongs to an owner, with its ids, remote url, size and access
 * key, and writes and reads them through Serializer in one fixed order. A static cache shared by
 * every instance maps an owner and graffiti id pair to a local file uri: putFileUri fills it and
 * getFileUri reads it. toString builds the doc-style reference string from the same ids.
 */
package com.renrero.next.attachments;

import android.support.annotation.NonNull;

import com.vk.core.serialize.Serializer;
import com.vk.core.util.AppContextHolder;
import com.vk.core.util.Screen;
import com.renrero.next.R;
import com.renrero.next.api.Document;
import com.renrero.next.cache.MemoryCache;

public class GraffitiAttachment extends DefaultAttachment implements UrlAttachment {

    /**
     * Shared by all instances and keyed by "ownerId_graffitiId"; for example, owner 5 and graffiti
     * 12 give the key "5_12".
     */
    private static final MemoryCache<String, String> fileUriCache = new MemoryCache<>(10);

    /**
     * Computed once when the class loads, from the screen width at that moment; a 1080-pixel-wide
     * screen gives 756.
     */
    public static final int maxWidth = (int) (0.7F * Screen.width());
    public static final Serializer.Creator<GraffitiAttachment> CREATOR = new Serializer.Creator<GraffitiAttachment>() {
        public GraffitiAttachment createFromSerializer(@NonNull Serializer s) {
            return new GraffitiAttachment(s);
        }

        public GraffitiAttachment[] newArray(int size) {
            return new GraffitiAttachment[size];
        }
    };
    public int graffitiId;
    public int ownerId;
    public String url;
    public int height;
    public int width;
    public String accessKey;

    public GraffitiAttachment() {
    }

    public GraffitiAttachment(int graffitiId, int oid, String url, int width, int height, String accessKey) {
        this.graffitiId = graffitiId;
        ownerId = oid;
        this.url = url;
        this.width = width;
        this.height = height;
        this.accessKey = accessKey;
    }

    /**
     * Reads the fields in the exact order writeTo writes them; changing one order without the
     * other misreads every later field.
     */
    public GraffitiAttachment(Serializer s) {
        graffitiId = s.readInt();
        ownerId = s.readInt();
        url = s.readString();
        width = s.readInt();
        height = s.readInt();
        accessKey = s.readString();
    }

    public GraffitiAttachment(Document d) {
        this(d.id, d.ownerId, d.url, d.width, d.height, d.accessKey);
    }

    public static String getFileUri(int ownerId, int graffitiId) {
        return fileUriCache.get(ownerId + "_" + graffitiId);
    }

    public static void putFileUri(int ownerId, int graffitiId, String uri) {
        if (!uri.startsWith("file://"))
            uri = "file://" + uri;
        fileUriCache.put(ownerId + "_" + graffitiId, uri);
    }

    @Override
    public final void writeTo(Serializer s) {
        s.writeInt(graffitiId);
        s.writeInt(ownerId);
        s.writeString(url);
        s.writeInt(width);
        s.writeInt(height);
        s.writeString(accessKey);
    }

    @Override
    public final String getTitle() {
        return AppContextHolder.context.getString(R.string.picker_graffiti);
    }

    @Override
    public final int getType2() {
        return 4;
    }

    @Override
    public final String getUrl() {
        return url;
    }

    @Override
    public String toString() {
        // Owner 5, graffiti 12 and key "k" give "doc5_12_k"; with a null key the suffix is
        // dropped, giving "doc5_12".
        return "doc" + ownerId + "_" + graffitiId + (accessKey != null ? "_" + accessKey : "");
    }
}
