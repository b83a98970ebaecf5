/*
 * Copies the bytes that a network data source receives into a per-track cache file at their stream
 * position, and records each written range in a CacheMetadata side file. start() must come first:
 * it reads the "mid" query parameter, takes the FileLock for that file, opens the existing cache
 * or creates a zero-filled one, and opens the file for synchronous writes at the start position.
 * write() transforms a copy of each chunk, buffers it and adds its range; close() flushes the
 * data, saves the metadata and releases the lock. Without a usable "mid", start() leaves the
 * writer inactive and later calls return at once.
 */
package com.renrero.next.audio.player.exo;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.android.exoplayer2.upstream.DataSpec;
import com.vk.analytics.eventtracking.VkTracker;
import com.renrero.next.audio.AudioFacade;
import com.renrero.next.audio.player.CacheManager;
import com.renrero.next.audio.player.cache.CacheMetadata;
import com.renrero.next.audio.player.cache.FileLock;
import com.renrero.next.audio.utils.AudioUtils;
import com.renrero.next.utils.L;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.Arrays;

public final class CacheWriter {

    /**
     * Null when the cache could not be opened or a write failed; write() then records nothing but
     * still advances the position.
     */
    private CacheMetadata metadata;
    private BufferedOutputStream output;
    private long position = 0;
    /**
     * The length given to start(). A write that ends exactly at this value flushes the data and
     * saves the metadata at once.
     */
    private long length;
    private boolean active = false;
    @Nullable
    private FileLock lock;

    /**
     * Returns the loaded metadata, or null when the side file cannot be read. In that case the
     * cache file is deleted, so a later open finds no file and creates a new one.
     */
    @Nullable
    private static CacheMetadata readMetadata(File cacheFile) {
        CacheMetadata metadata = new CacheMetadata(cacheFile);
        boolean valid = false;
        if (cacheFile.exists()) {
            try {
                metadata.load();
                valid = true;
            } catch (IOException e) {
                // delete invalid cache
                cacheFile.delete();
            }
        } else {
            metadata.clear();
        }
        return valid ? metadata : null;
    }

    /**
     * An existing file keeps its stored metadata. A new file is preallocated and gets a side file
     * with the given length, an empty content type and no ranges. Null means this writer records
     * nothing.
     */
    @Nullable
    private static CacheMetadata openCache(File cacheFile, long contentLength) {
        cacheFile.getParentFile().mkdirs();
        if (cacheFile.exists()) {
            return readMetadata(cacheFile);
        } else {
            if (createCacheFile(cacheFile, contentLength)) {
                try {
                    CacheMetadata metadata = new CacheMetadata(cacheFile);
                    metadata.setContentLength(contentLength);
                    metadata.setContentType("");
                    metadata.save();
                    return metadata;
                } catch (Exception e) {
                    VkTracker.INSTANCE.logException(e);
                    return null;
                }
            } else {
                return null;
            }
        }
    }

    /**
     * Writes zeros in chunks of 131072 bytes; for example, 300000 bytes become two full chunks and
     * one of 37856. A zero or negative length writes nothing and leaves an empty file.
     */
    private static void preallocate(long fileLength, FileOutputStream fileOutputStream) throws IOException {
        byte[] bytes128Kb = new byte[512 * 256];
        long remaining = fileLength;
        while (remaining > 0) {
            int bytesN = (int) Math.min(remaining, bytes128Kb.length);
            fileOutputStream.write(bytes128Kb, 0, bytesN);
            remaining -= bytesN;
        }
    }

    /**
     * Requires free space of at least the content length and never less than 20 MiB (20971520
     * bytes): a 5 MB track still needs 20 MiB, while a 50 MB track needs 50 MB. If space is short
     * after trimCache, clearCache is called and the space is checked again. Any exception is
     * logged and gives false.
     */
    private static boolean createCacheFile(File cacheFile, long contentLength) {
        try {
            CacheManager.trimCache(cacheFile.getParentFile());
            if (cacheFile.getParentFile().getUsableSpace() < Math.max(contentLength, 20 * 1024 * 1024)) {
                CacheManager.clearCache(cacheFile.getParentFile());
                if (cacheFile.getParentFile().getUsableSpace() < Math.max(contentLength, 20 * 1024 * 1024)) {
                    return false;
                }
            }

            FileOutputStream fileOutputStream = new FileOutputStream(cacheFile);
            try {
                preallocate(contentLength, fileOutputStream);
                fileOutputStream.flush();
            } finally {
                AudioUtils.closeQuietly(fileOutputStream);
            }
            return true;
        } catch (Exception e) {
            VkTracker.INSTANCE.logException(e);
            return false;
        }
    }

    public final synchronized void close() {
        // Returns at once when start() never activated the writer, so extra close() calls do
        // nothing.
        if (!active) {
            return;
        }

        // Buffered bytes are flushed to the file before the metadata listing their ranges is
        // saved. The lock is released last, so no other writer opens a half-written file.
        // A failed flush skips the save, so no range of unwritten bytes is recorded.
        try {
            if (output != null) {
                // Closing the buffer also syncs and closes the underlying RandomAccessFile through
                // SyncedFileStream.
                output.close();
            }
            if (metadata != null) {
                metadata.save();
            }
        } catch (Exception e) {
            L.d(e);
        }
        output = null;

        if (lock != null) {
            lock.release();
            lock = null;
        }

        active = false;
    }

    public final synchronized void start(DataSpec dataSpec, long contentLength) {
        String mId = dataSpec.uri.getQueryParameter("mid");
        // A missing parameter or the literal string "null" turns caching off for this open.
        if (mId == null || "null".equals(mId)) {
            active = false;
            return;
        }
        active = true;
        length = contentLength;
        this.position = dataSpec.position;
        File file = AudioFacade.getCacheFile(mId);
        // This blocks until any other writer of the same file releases it, which happens in
        // close().
        lock = FileLock.acquire(file);
        metadata = openCache(file, contentLength);
        try {
            // In "rws" mode each write reaches storage synchronously, and the 128 KiB buffer
            // groups small chunks into fewer such writes. If opening fails, output stays null.
            RandomAccessFile randomAccessFile = new RandomAccessFile(file, "rws");
            randomAccessFile.seek(position);
            output = new BufferedOutputStream(new SyncedFileStream(randomAccessFile), 512 * 256);
        } catch (Exception e) {
            L.d(e);
        }
    }

    public final void write(byte[] buffer, int offset, int length) {
        // An end of stream (-1) or an empty read writes nothing and is no failed write.
        if (!active || length <= 0) {
            return;
        }
        try {
            if (metadata != null) {
                // The chunk is copied, so the transform leaves the caller's buffer unchanged.
                byte[] bytes = Arrays.copyOfRange(buffer, offset, offset + length);
                AudioUtils.transformBytes(bytes, 0, length, position);
                output.write(bytes, 0, length);
                // Ranges are inclusive: 500 bytes at position 1000 record (1000, 1499).
                metadata.ranges.addRange(position, position + length - 1);
                // When the write reaches the expected length, the data is flushed and the metadata
                // saved straight away rather than waiting for close().
                if ((position + length) == this.length) {
                    // cached
                    output.flush();
                    metadata.save();
                }
            }
        } catch (Exception e) {
            L.d(e);
            // Buffered ranges may never reach the file, so this writer stops recording them.
            metadata = null;
        }
        // The position moves on even when nothing was recorded, so later chunks keep their true
        // positions.
        position += length;
    }

    /**
     * Lets BufferedOutputStream write into a RandomAccessFile. flush() and close() sync the file
     * descriptor, so buffered data is on storage before the metadata listing it is saved.
     */
    private static final class SyncedFileStream extends OutputStream {
        final RandomAccessFile raf;

        SyncedFileStream(RandomAccessFile raf) {
            this.raf = raf;
        }

        @Override
        public void close() throws IOException {
            raf.getFD().sync();
            raf.close();
        }

        @Override
        public void flush() throws IOException {
            raf.getFD().sync();
        }

        @Override
        public void write(int b) throws IOException {
            raf.write(b);
        }

        @Override
        public void write(@NonNull byte[] b) throws IOException {
            raf.write(b);
        }

        @Override
        public void write(@NonNull byte[] b, int off, int len) throws IOException {
            raf.write(b, off, len);
        }
    }
}
