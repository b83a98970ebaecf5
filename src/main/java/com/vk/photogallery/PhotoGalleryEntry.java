/*
 * Wraps a MediaStoreEntry as a PhotoViewer.PhotoItem. The entry's path becomes the URL, the only
 * element of getAllUrls and the source of the key. Width, height and title are copied from the
 * entry, and setters can change them later.
 */
package com.vk.photogallery;

import android.support.annotation.NonNull;

import com.vk.mediastore.MediaStoreEntry;
import com.vk.photoviewer.PhotoViewer;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class PhotoGalleryEntry implements PhotoViewer.PhotoItem {

    private final MediaStoreEntry entry;
    private final String url;
    private final boolean video;
    private final long key;
    private int width;
    private int height;
    private String title;
    private final String subtitle;
    private final List<String> paths;

    /**
     * entry must be non-null, because its path is dereferenced at once.
     */
    public PhotoGalleryEntry(@NonNull MediaStoreEntry entry) {
        this.entry = entry;
        this.url = this.entry.path.toString();
        this.video = this.entry.video;
        // The key is the String hashCode widened to long, so it only takes int values, and two
        // different paths can share a key.
        this.key = this.url.hashCode();
        this.width = this.entry.width;
        this.height = this.entry.height;
        this.title = this.url;
        // subtitle is final and copied here, so getTitle keeps returning the path even after
        // setTitle changes the title.
        this.subtitle = this.title;
        // A one-element list built once from the URL; every call to getAllUrls returns this same
        // instance.
        this.paths = CollectionsKt.listOf(this.url);
    }

    public final String getPath() {
        return this.url;
    }

    /**
     * New width and height values are what getImageWidth and getImageHeight report to the viewer
     * from then on.
     */
    public final void setWidth(int width) {
        this.width = width;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final void setHeight(int height) {
        this.height = height;
    }

    public final boolean isVideo() {
        return this.video;
    }

    public final long getKey() {
        return this.key;
    }

    @Override
    public int getImageWidth() {
        return this.width;
    }

    @Override
    public int getImageHeight() {
        return this.height;
    }

    @NonNull
    @Override
    public String getUrl() {
        return this.url;
    }

    @NonNull
    @Override
    public String getTitle() {
        return this.subtitle;
    }

    @NonNull
    @Override
    public List<String> getAllUrls() {
        return this.paths;
    }

    public final MediaStoreEntry getEntry() {
        return this.entry;
    }

}
