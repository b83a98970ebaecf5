/* Stand-in for ExoPlayer (not served by the registry at the versions the app uses): the members the app calls only. */
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import com.google.android.exoplayer2.C;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Reads over HTTP from the spec's position (a Range request), with the given user agent. */
public final class DefaultHttpDataSourceFactory implements DataSource.Factory {
    private final String userAgent;
    private final TransferListener<? super DataSource> listener;

    public DefaultHttpDataSourceFactory(String userAgent, TransferListener<? super DataSource> listener) {
        this.userAgent = userAgent;
        this.listener = listener;
    }

    @Override
    public DataSource createDataSource() {
        return new DataSource() {
            private HttpURLConnection connection;
            private InputStream stream;
            private Uri uri;

            @Override
            public long open(DataSpec dataSpec) throws IOException {
                uri = dataSpec.uri;
                connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
                connection.setRequestProperty("User-Agent", userAgent);
                if (dataSpec.position > 0) {
                    // The dataSpec's length is ignored, and a 200 reply to a Range request is read
                    // from byte 0, whereas ExoPlayer's source skips to the position.
                    connection.setRequestProperty("Range", "bytes=" + dataSpec.position + "-");
                }
                int code = connection.getResponseCode();
                if (code < 200 || code > 299) {
                    throw new HttpDataSource.InvalidResponseCodeException(code, connection.getHeaderFields(), dataSpec);
                }
                stream = connection.getInputStream();
                if (listener != null) {
                    listener.onTransferStart(this, dataSpec);
                }
                long length = connection.getContentLengthLong();
                return length < 0 ? C.LENGTH_UNSET : length;
            }

            @Override
            public int read(byte[] buffer, int offset, int readLength) throws IOException {
                int read = stream.read(buffer, offset, readLength);
                if (read < 0) {
                    return C.RESULT_END_OF_INPUT;
                }
                if (listener != null) {
                    listener.onBytesTransferred(this, read);
                }
                return read;
            }

            @Override
            public Uri getUri() {
                return uri;
            }

            @Override
            public void close() throws IOException {
                // The end is reported even if open threw before onTransferStart, whereas
                // ExoPlayer's source reports it only after a successful open.
                if (connection != null) {
                    if (listener != null) {
                        listener.onTransferEnd(this);
                    }
                    connection.disconnect();
                    connection = null;
                }
            }
        };
    }
}
