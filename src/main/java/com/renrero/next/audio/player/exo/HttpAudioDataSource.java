/*
 * Fetches audio over HTTP with OkHttp for ExoPlayer and passes every byte it receives to a
 * CacheWriter. open() builds the request from the URI's "url" parameter, or from the URL resolved
 * for its "mid" parameter, runs it, rejects unsuccessful codes and unwanted content types, works
 * out how many leading bytes to skip and how many to serve, then starts the cache writer. read()
 * first drains the skipped bytes, then serves at most the remaining length. close() closes the
 * cache writer before the connection. Request properties are guarded by their map's monitor both
 * where they are changed and where they are copied into a request.
 */
package com.renrero.next.audio.player.exo;

import android.net.Uri;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.DataSourceException;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.TransferListener;
import com.google.android.exoplayer2.util.Assertions;
import com.google.android.exoplayer2.util.Predicate;
import com.renrero.next.audio.AudioUrlResolver;
import com.renrero.next.utils.L;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

final class HttpAudioDataSource implements HttpDataSource {
    /**
     * Holds at most one spare 4096-byte skip buffer shared by all instances. getAndSet(null) hands
     * it to a single reader, and a reader that finds the pool empty allocates its own buffer.
     */
    private static final AtomicReference<byte[]> bufferPool = new AtomicReference<>();
    private final Call.Factory callFactory;
    private final String userAgent;
    private final Predicate<String> contentTypePredicate;
    private final CacheControl cacheControl;
    private final HashMap<String, String> requestProperties;
    private final TransferListener<? super HttpAudioDataSource> listener;
    private DataSpec dataSpec;
    private Response response;
    private InputStream inputStream;
    /**
     * Set by a successful open(); close() notifies the listener and closes the connection only
     * when this is set.
     */
    private boolean opened;
    private long bytesSkipped;
    private long bytesRead;
    private long resolvedLength;
    /**
     * Leading bytes to discard before serving. This is non-zero only when the server answered a
     * ranged request with 200.
     */
    private long readStart;
    /**
     * One writer per data source, reused across opens. It writes only between its start() in
     * open() and its close().
     */
    private CacheWriter cacheWriter = new CacheWriter();

    HttpAudioDataSource(Call.Factory callFactory, String userAgent, Predicate<String> contentTypePredicate,
                        TransferListener<? super HttpAudioDataSource> listener, CacheControl cacheControl) {
        this.callFactory = Assertions.checkNotNull(callFactory);
        this.userAgent = Assertions.checkNotEmpty(userAgent);
        this.contentTypePredicate = contentTypePredicate;
        this.listener = listener;
        this.cacheControl = cacheControl;
        this.requestProperties = new HashMap<>();
    }

    private Request buildRequest(DataSpec dataSpec) throws HttpDataSource.HttpDataSourceException {
        long position = dataSpec.position;
        long length = dataSpec.length;
        boolean allowGzip = (dataSpec.flags & DataSpec.FLAG_ALLOW_GZIP) != 0;
        String mid = dataSpec.uri.getQueryParameter("mid");
        String urlS = dataSpec.uri.getQueryParameter("url");
        // When there is no direct "url", it is resolved from "mid". A resolver failure fails the
        // open with its cause.
        if (urlS == null) {
            try {
                urlS = AudioUrlResolver.resolve(mid);
            } catch (IOException e) {
                throw new HttpDataSource.HttpDataSourceException("Unable to resolve " + dataSpec.uri.toString(), e,
                        dataSpec, HttpDataSource.HttpDataSourceException.TYPE_OPEN);
            }
        }
        HttpUrl url = HttpUrl.parse(urlS);

        Request.Builder builder = new Request.Builder().url(url);
        if (cacheControl != null) {
            builder.cacheControl(cacheControl);
        }
        synchronized (requestProperties) {
            for (Map.Entry<String, String> property : requestProperties.entrySet()) {
                builder.addHeader(property.getKey(), property.getValue());
            }
        }

        // For example, position 1000 with length 500 sends "bytes=1000-1499", position 1000 with
        // no length sends "bytes=1000-", and position 0 with no length sends no Range header.
        if (position != 0 || length != C.LENGTH_UNSET) {
            String rangeRequest = "bytes=" + position + "-";
            if (length != C.LENGTH_UNSET) {
                rangeRequest += (position + length - 1);
            }
            builder.addHeader("Range", rangeRequest);
        }
        builder.addHeader("User-Agent", userAgent);
        // Without the gzip flag, the server is asked for an uncompressed body.
        if (!allowGzip) {
            builder.addHeader("Accept-Encoding", "identity");
        }

        // A post body makes this a POST request with no media type.
        if (dataSpec.postBody != null) {
            builder.post(RequestBody.create(null, dataSpec.postBody));
        }
        return builder.build();
    }

    /**
     * Needs a non-null response. It is called both when open() rejects a response and from
     * close().
     */
    private void closeConnection() {
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException e) {
                L.d(e);
            }
        }
        response.body().close();
        response = null;
        inputStream = null;
    }

    @Override
    public final long open(DataSpec dataSpec) throws HttpDataSource.HttpDataSourceException {
        this.dataSpec = dataSpec;
        this.bytesRead = 0;
        this.bytesSkipped = 0;
        Request request = buildRequest(dataSpec);
        try {
            // Any network failure here surfaces as an open error that carries the URI.
            response = callFactory.newCall(request).execute();
            inputStream = response.body().byteStream();
        } catch (IOException e) {
            throw new HttpDataSource.HttpDataSourceException("Unable to connect to " + dataSpec.uri.toString(), e,
                    dataSpec, HttpDataSource.HttpDataSourceException.TYPE_OPEN);
        }

        int responseCode = response.code();

        // The response is closed before the exception is thrown, and a 416 gets a
        // position-out-of-range cause.
        if (!response.isSuccessful()) {
            Map<String, List<String>> headers = response.headers().toMultimap();
            closeConnection();

            HttpDataSource.InvalidResponseCodeException exception = new HttpDataSource.InvalidResponseCodeException(responseCode, headers, dataSpec);

            if (responseCode == 416) {
                exception.initCause(new DataSourceException(DataSourceException.POSITION_OUT_OF_RANGE));
            }
            throw exception;
        }

        MediaType mediaType = response.body().contentType();
        String contentType = mediaType != null ? mediaType.toString() : null;
        // When the response has no content type, null is passed to the predicate.
        if (contentTypePredicate != null && !contentTypePredicate.evaluate(contentType)) {
            closeConnection();
            throw new HttpDataSource.InvalidContentTypeException(contentType, dataSpec);
        }

        // If we requested a range starting from a non-zero position and received a 200 rather than a
        // 206, then the server does not support partial requests. We'll need to manually skip to the
        // requested position.
        this.readStart = responseCode == 200 && dataSpec.position != 0 ? dataSpec.position : 0;

        // Determine the length of the data to be read, after skipping.
        if (dataSpec.length != C.LENGTH_UNSET) {
            this.resolvedLength = dataSpec.length;
        } else {
            long contentLength = response.body().contentLength();
            // For example, a 200 response of 10000 bytes for position 4000 serves 6000. An unknown
            // body length leaves the length unset.
            this.resolvedLength = contentLength != -1 ? (contentLength - readStart) : C.LENGTH_UNSET;
        }

        opened = true;

        if (listener != null) {
            listener.onTransferStart(this, dataSpec);
        }

        // This can block until another writer of the same cache file closes. It runs after the
        // listener has heard that the transfer started.
        cacheWriter.start(dataSpec, resolvedLength);

        return resolvedLength;
    }

    @Override
    public final int read(byte[] buffer, int offset, int readLength) throws HttpDataSource.HttpDataSourceException {
        try {
            // The skipped prefix is drained on the first read after open(). It is also counted for
            // the listener and written to the cache.
            if (bytesSkipped != readStart) {
                // Skip the bytes before the requested position, using a shared skip buffer.
                byte[] skipBuffer = bufferPool.getAndSet(null);
                if (skipBuffer == null) {
                    skipBuffer = new byte[4096];
                }
                while (bytesSkipped != readStart) {
                    int read = inputStream.read(skipBuffer, 0, (int) Math.min(readStart - bytesSkipped, skipBuffer.length));
                    cacheWriter.write(skipBuffer, 0, read);
                    // Thread.interrupted() clears the flag as it turns an interrupt into an
                    // InterruptedIOException, so a long skip can be cancelled.
                    if (Thread.interrupted()) {
                        throw new InterruptedIOException();
                    }
                    if (read == -1) {
                        throw new EOFException();
                    }
                    bytesSkipped += read;
                    if (listener != null) {
                        listener.onBytesTransferred(this, read);
                    }
                }
                // The buffer goes back to the pool only after the whole prefix has been skipped.
                bufferPool.set(skipBuffer);
            }

            // A zero-length request returns 0 only after any pending skip has finished.
            if (readLength == 0) {
                return 0;
            }
            if (resolvedLength != C.LENGTH_UNSET) {
                long bytesRemaining = resolvedLength - bytesRead;
                if (bytesRemaining == 0) {
                    return C.RESULT_END_OF_INPUT;
                }
                // Clamps the read to what is left: with 100 bytes remaining, a request for 4096
                // reads at most 100.
                readLength = (int) Math.min(readLength, bytesRemaining);
            }

            int read = inputStream.read(buffer, offset, readLength);
            cacheWriter.write(buffer, offset, read);
            // An early end is an error when the length is known; when the length is unknown, it
            // simply ends the input.
            if (read == -1) {
                if (resolvedLength != C.LENGTH_UNSET) {
                    throw new EOFException();
                }
                return C.RESULT_END_OF_INPUT;
            }

            bytesRead += read;
            if (listener != null) {
                listener.onBytesTransferred(this, read);
            }
            return read;
        } catch (IOException e) {
            // Every I/O failure, including an interrupt or an early end, is reported as a read
            // error for the current spec.
            throw new HttpDataSource.HttpDataSourceException(e, dataSpec, HttpDataSource.HttpDataSourceException.TYPE_READ);
        }
    }

    @Override
    public final void setRequestProperty(String name, String value) {
        Assertions.checkNotNull(name);
        Assertions.checkNotNull(value);
        synchronized (requestProperties) {
            requestProperties.put(name, value);
        }
    }

    @Override
    public final void clearRequestProperty(String name) {
        Assertions.checkNotNull(name);
        synchronized (requestProperties) {
            requestProperties.remove(name);
        }
    }

    @Override
    public final void clearAllRequestProperties() {
        synchronized (requestProperties) {
            requestProperties.clear();
        }
    }

    @Override
    public final void close() throws HttpDataSource.HttpDataSourceException {
        // The cache writer is closed even when open() failed, which releases its lock and saves
        // its ranges. close() does nothing if it never started.
        cacheWriter.close();
        // The listener is told and the connection closed only after a successful open(), since
        // open() already closed any response it rejected.
        if (opened) {
            opened = false;
            if (listener != null) {
                listener.onTransferEnd(this);
            }
            closeConnection();
        }
    }

    @Override
    public final Uri getUri() {
        // Gives the URL of the request that produced the held response, which after redirects is
        // the final one; null when no response is held.
        return response == null ? null : Uri.parse(response.request().url().toString());
    }

    @Override
    public final Map<String, List<String>> getResponseHeaders() {
        // Null when no response is held, as after close().
        return response == null ? null : response.headers().toMultimap();
    }
}
