package com.renrero.next.audio.player;

import java.io.File;
import java.util.Arrays;

/**
 * Keeps the folder of cached tracks within its size: the least recently written tracks go first.
 */
public final class CacheManager {
    /** The most the cached tracks may take together. */
    public static final long MAX_CACHE_SIZE = 200L * 1024 * 1024;

    private CacheManager() {
    }

    /**
     * Deletes the oldest tracks (each with its ".info" file) until the rest fit in MAX_CACHE_SIZE.
     */
    public static void trimCache(File dir) {
        File[] files = dir.listFiles((d, name) -> !name.endsWith(".info"));
        if (files == null) {
            return;
        }
        long total = 0;
        for (File f : files) {
            total += f.length();
        }
        Arrays.sort(files, (a, b) -> Long.compare(a.lastModified(), b.lastModified()));
        for (int i = 0; i < files.length && total > MAX_CACHE_SIZE; i++) {
            total -= files[i].length();
            delete(files[i]);
        }
    }

    public static void clearCache(File dir) {
        File[] files = dir.listFiles((d, name) -> !name.endsWith(".info"));
        if (files != null) {
            for (File f : files) {
                delete(f);
            }
        }
    }

    private static void delete(File track) {
        track.delete();
        new File(track.getParentFile(), track.getName() + ".info").delete();
    }
}
