/*
 * Reads audio from a local file as an ExoPlayer DataSource. open() takes the file path from the
 * "url" query parameter of the requested URI, seeks to the requested position and works out how
 * many bytes to serve. read() serves those bytes in order and passes each chunk through the same
 * position-keyed AudioUtils.transformBytes that CacheWriter applies before writing, and close()
 * releases the file. The listener gets one start per open() and one end in close().
 */
package com.renrero.next.audio.player.exo;

import android.net.Uri;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.TransferListener;
import com.renrero.next.audio.utils.AudioUtils;

import java.io.EOFException;
import java.io.IOException;
import java.io.RandomAccessFile;

final class AudioFileDataSource implements DataSource {

    private final TransferListener<? super AudioFileDataSource> listener;

    private RandomAccessFile file;
    private Uri uri;
    private long bytesRemaining;
    private boolean opened;

    public AudioFileDataSource() {
        this(null);
    }

    AudioFileDataSource(TransferListener<? super AudioFileDataSource> listener) {
        this.listener = listener;
    }

    @Override
    public long open(DataSpec dataSpec) throws FileDataSourceException {
        try {
            uri = Uri.parse(dataSpec.uri.getQueryParameter("url"));
            file = new RandomAccessFile(uri.getPath(), "r");
            file.seek(dataSpec.position);
            // With no requested length, the rest of the file after the position is served. For
            // example, a 1000-byte file opened at 200 gives 800; opened at 1200 it gives -200,
            // which fails below as an EOFException.
            bytesRemaining = dataSpec.length == C.LENGTH_UNSET ? file.length() - dataSpec.position
                    : dataSpec.length;
            if (bytesRemaining < 0) {
                throw new EOFException();
            }
        } catch (IOException e) {
            throw new FileDataSourceException(e);
        }
        opened = true;
        if (listener != null) {
            listener.onTransferStart(this, dataSpec);
        }
        return bytesRemaining;
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) throws FileDataSourceException {
        if (readLength == 0) {
            return 0;
        } else if (bytesRemaining == 0) {
            return C.RESULT_END_OF_INPUT;
        }
        int bytesRead;
        try {
            // The file pointer is taken before the read, so the transform gets the file position
            // of the chunk's first byte.
            long startPosition = file.getFilePointer();
            // The cast stays within int range because the minimum never exceeds readLength.
            bytesRead = file.read(buffer, offset, (int) Math.min(bytesRemaining, readLength));
            AudioUtils.transformBytes(buffer, offset, bytesRead, startPosition);
        } catch (IOException e) {
            throw new FileDataSourceException(e);
        }

        if (bytesRead > 0) {
            bytesRemaining -= bytesRead;
            if (listener != null) {
                listener.onBytesTransferred(this, bytesRead);
            }
        }
        return bytesRead;
    }

    @Override
    public Uri getUri() {
        return uri;
    }

    @Override
    public void close() throws FileDataSourceException {
        uri = null;
        try {
            if (file != null) {
                file.close();
            }
        } catch (IOException e) {
            throw new FileDataSourceException(e);
        } finally {
            // The file reference is dropped and the end event sent even when closing throws, and
            // the opened flag limits the end event to once per open.
            file = null;
            if (opened) {
                opened = false;
                if (listener != null) {
                    listener.onTransferEnd(this);
                }
            }
        }
    }

    private static class FileDataSourceException extends IOException {

        FileDataSourceException(IOException cause) {
            super(cause);
        }
    }
}
