package com.renrero.next.cache;

import com.vk.core.util.AppContextHolder;

import java.io.File;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The gifs (and their video copies) that the gif viewer downloaded, in the app's cache folder,
 * 50 MB at most, and the documents still loading.
 */
public final class GifCache extends DiskCache {
    private static GifCache instance;
    private final Set<Integer> loading = Collections.synchronizedSet(new HashSet<Integer>());

    private GifCache(File dir) {
        super(dir, 50L * 1024 * 1024);
    }

    public static synchronized GifCache getInstance() {
        if (instance == null) {
            instance = new GifCache(new File(AppContextHolder.context.getCacheDir(), "gifs"));
        }
        return instance;
    }

    /** Whether lists play gifs from the cache in place: none does here, the gif viewer plays them. */
    public static boolean isEnabled() {
        return false;
    }

    /** One entry per document and kind: owner, id, access key and whether it is the single copy. */
    public static String getKey(int ownerId, int id, String accessKey, boolean single) {
        return ownerId + "_" + id + "_" + accessKey + (single ? "_single" : "");
    }

    public void setLoading(int documentId, boolean isLoading) {
        if (isLoading) {
            loading.add(documentId);
        } else {
            loading.remove(documentId);
        }
    }
}
