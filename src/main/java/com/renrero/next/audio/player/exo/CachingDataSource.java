/*
 * Each open() picks a source for that one request: the local cache file when it holds the rest of
 * the track, else the upstream source. The chosen source is kept in current, and read, getUri and
 * close all go to it until close() clears it, so open() must come before read().
 */
package com.renrero.next.audio.player.exo;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.TransferListener;
import com.renrero.next.audio.AudioFacade;
import com.renrero.next.audio.player.cache.CacheMetadata;
import com.renrero.next.utils.RangesList;

import java.io.File;
import java.io.IOException;

/**
 * Reads a track from its cache file when the file holds everything from the asked position to the end, else from
 * upstream (which writes the cache as it goes). The track is named by the "mid" parameter of the play address.
 */
final class CachingDataSource implements DataSource {
    private final Context context;
    private final TransferListener<? super DataSource> listener;
    private final DataSource upstream;
    private DataSource current;

    CachingDataSource(Context context, TransferListener<? super DataSource> listener, DataSource upstream) {
        this.context = context;
        this.listener = listener;
        this.upstream = upstream;
    }

    @Override
    public long open(DataSpec dataSpec) throws IOException {
        // Without a mid the track has no cache file and always goes to upstream.
        String mid = dataSpec.uri.getQueryParameter("mid");
        File file = mid == null ? null : AudioFacade.getCacheFile(mid);
        if (file != null && isCached(file, dataSpec.position)) {
            // The file address drops the original query and keeps only mid plus the file's url,
            // for the file source to read.
            Uri fileUri = dataSpec.uri.buildUpon().clearQuery().appendQueryParameter("mid", mid)
                    .appendQueryParameter("url", Uri.fromFile(file).toString()).build();
            current = new AudioFileDataSource(listener);
            // Position, length, key and flags are passed on unchanged, so the read starts at the
            // same offset in the file.
            return current.open(new DataSpec(fileUri, dataSpec.postBody, dataSpec.position, dataSpec.length, dataSpec.key, dataSpec.flags));
        }
        current = upstream;
        return current.open(dataSpec);
    }

    private static boolean isCached(File file, long position) {
        if (!file.exists()) {
            return false;
        }
        CacheMetadata metadata = new CacheMetadata(file);
        try {
            metadata.load();
        } catch (IOException e) {
            // A cache file whose metadata can't be loaded counts as not cached, so the request
            // goes upstream.
            return false;
        }
        // The last byte's offset: a 1000-byte file gives 999.
        long last = file.length() - 1;
        for (RangesList.Range range : metadata.ranges) {
            // One range must hold both the asked position and the end. With ranges [200, 999] in a
            // 1000-byte file, position 500 is cached, but position 100 goes upstream.
            if (range.contains(position) && range.getEnd() >= last) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) throws IOException {
        return current.read(buffer, offset, readLength);
    }

    @Override
    public Uri getUri() {
        // Null before the first open and after close.
        return current == null ? null : current.getUri();
    }

    @Override
    public void close() throws IOException {
        if (current != null) {
            current.close();
            // Cleared so the next open chooses a source afresh.
            current = null;
        }
    }
}
