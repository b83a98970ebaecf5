package com.renrero.next.cache;

import android.support.annotation.Nullable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Files kept in one folder under a total size. An entry is written through an editor and is seen
 * only once committed; when a commit outgrows the size, the entries used longest ago go first.
 */
public class DiskCache {
    private final File dir;
    private final long maxSize;

    public DiskCache(File dir, long maxSize) {
        this.dir = dir;
        this.maxSize = maxSize;
        dir.mkdirs();
    }

    public long getMaxSize() {
        return maxSize;
    }

    /** The committed entry of the key, or null. */
    @Nullable
    public synchronized CacheEntry get(String key) {
        File file = fileOf(key);
        if (!file.exists()) {
            return null;
        }
        file.setLastModified(System.currentTimeMillis());
        return new CacheEntry(file);
    }

    public CacheEditor edit(String key) {
        return new CacheEditor(fileOf(key));
    }

    private File fileOf(String key) {
        return new File(dir, key.replaceAll("[^\\w-]", "_"));
    }

    private void trim() {
        File[] files = dir.listFiles((d, name) -> !name.endsWith(".tmp"));
        if (files == null) {
            return;
        }
        long total = 0;
        for (File f : files) {
            total += f.length();
        }
        Arrays.sort(files, Comparator.comparingLong(File::lastModified));
        for (int i = 0; i < files.length && total > maxSize; i++) {
            total -= files[i].length();
            files[i].delete();
        }
    }

    public static final class CacheEntry {
        public final File file;

        CacheEntry(File file) {
            this.file = file;
        }
    }

    /** Writes an entry into a file of its own; commit puts it in the cache. */
    public final class CacheEditor {
        private final File file;
        private final File temp;

        CacheEditor(File file) {
            this.file = file;
            this.temp = new File(file.getPath() + "." + System.nanoTime() + ".tmp");
        }

        /** The system may clear the cache folder while the app runs: it is made again. */
        public OutputStream newOutputStream() throws IOException {
            temp.getParentFile().mkdirs();
            return new FileOutputStream(temp);
        }

        /** The entry now in the cache, or null where the written file could not be put there. */
        @Nullable
        public CacheEntry commit() {
            synchronized (DiskCache.this) {
                file.delete();
                if (!temp.renameTo(file)) {
                    temp.delete();
                    return null;
                }
                trim();
                return file.exists() ? new CacheEntry(file) : null;
            }
        }
    }
}
