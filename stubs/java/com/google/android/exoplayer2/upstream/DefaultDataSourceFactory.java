/* Stand-in for ExoPlayer (not served by the registry at the versions the app uses): the members the app calls only. */
package com.google.android.exoplayer2.upstream;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer2.C;

import java.io.IOException;
import java.io.RandomAccessFile;

/** Local files are read directly; any other resource through the given factory's source. */
public final class DefaultDataSourceFactory implements DataSource.Factory {
    private final DataSource.Factory baseFactory;

    /**
     * The context and listener are ignored here, so file reads report no transfers, unlike
     * ExoPlayer's factory.
     */
    public DefaultDataSourceFactory(Context context, TransferListener<? super DataSource> listener, DataSource.Factory baseFactory) {
        this.baseFactory = baseFactory;
    }

    @Override
    public DataSource createDataSource() {
        return new DataSource() {
            private RandomAccessFile file;
            private DataSource base;
            private Uri uri;

            @Override
            public long open(DataSpec dataSpec) throws IOException {
                uri = dataSpec.uri;
                // Asset and content URIs go to the base factory here, whereas ExoPlayer's default
                // source opens those itself.
                if (uri.getScheme() == null || "file".equals(uri.getScheme())) {
                    file = new RandomAccessFile(uri.getPath(), "r");
                    file.seek(dataSpec.position);
                    return file.length() - dataSpec.position;
                }
                base = baseFactory.createDataSource();
                return base.open(dataSpec);
            }

            @Override
            public int read(byte[] buffer, int offset, int readLength) throws IOException {
                if (base != null) {
                    return base.read(buffer, offset, readLength);
                }
                int read = file.read(buffer, offset, readLength);
                return read < 0 ? C.RESULT_END_OF_INPUT : read;
            }

            @Override
            public Uri getUri() {
                return uri;
            }

            @Override
            public void close() throws IOException {
                if (file != null) {
                    file.close();
                    file = null;
                }
                if (base != null) {
                    base.close();
                    base = null;
                }
            }
        };
    }
}
