/* Stand-in for ExoPlayer (not served by the registry at the versions the app uses): the members the app calls only. */
package com.google.android.exoplayer2.source;

import android.media.MediaDataSource;
import android.media.MediaPlayer;
import android.net.Uri;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.IOException;

/** A file read through the app's DataSource (its caching and HTTP sources), handed to the platform player. */
public final class ExtractorMediaSource extends BaseMediaSource {
    private final DataSource.Factory factory;
    private final Uri uri;

    private ExtractorMediaSource(DataSource.Factory factory, Uri uri) {
        this.factory = factory;
        this.uri = uri;
    }

    @Override
    public void applyTo(MediaPlayer player) throws IOException {
        player.setDataSource(new Reader(factory.createDataSource(), uri));
    }

    public static final class Factory {
        private final DataSource.Factory dataSourceFactory;

        public Factory(DataSource.Factory dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }

        public Factory setExtractorsFactory(ExtractorsFactory extractorsFactory) {
            return this;
        }

        public ExtractorMediaSource createMediaSource(Uri uri) {
            return new ExtractorMediaSource(dataSourceFactory, uri);
        }
    }

    /** Random reads over a DataSource: a read elsewhere than where the last one ended opens it again there. */
    private static final class Reader extends MediaDataSource {
        private final DataSource source;
        private final Uri uri;
        private boolean open;
        private long position;
        private long size = -1;

        Reader(DataSource source, Uri uri) {
            this.source = source;
            this.uri = uri;
        }

        @Override
        public synchronized int readAt(long at, byte[] buffer, int offset, int length) throws IOException {
            if (!open || at != position) {
                close();
                long opened = source.open(new DataSpec(uri, at, C.LENGTH_UNSET, null));
                if (at == 0 && opened != C.LENGTH_UNSET) {
                    size = opened;
                }
                open = true;
                position = at;
            }
            int read = source.read(buffer, offset, length);
            if (read > 0) {
                position += read;
            }
            return read;
        }

        @Override
        public synchronized long getSize() {
            return size;
        }

        @Override
        public synchronized void close() throws IOException {
            if (open) {
                open = false;
                source.close();
            }
        }
    }
}
