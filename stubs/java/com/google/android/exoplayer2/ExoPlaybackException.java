/* Stand-in for ExoPlayer (not served by the registry at the versions the app uses): the members the app calls only. */
package com.google.android.exoplayer2;

import java.io.IOException;

/** A playback failure: TYPE_SOURCE when the media could not be read, TYPE_UNEXPECTED otherwise. */
public final class ExoPlaybackException extends Exception {
    public static final int TYPE_SOURCE = 0;
    public static final int TYPE_RENDERER = 1;
    public static final int TYPE_UNEXPECTED = 2;

    public final int type;

    private ExoPlaybackException(int type, Throwable cause) {
        super(cause);
        this.type = type;
    }

    public static ExoPlaybackException createForSource(IOException cause) {
        return new ExoPlaybackException(TYPE_SOURCE, cause);
    }

    public static ExoPlaybackException createForUnexpected(RuntimeException cause) {
        return new ExoPlaybackException(TYPE_UNEXPECTED, cause);
    }

    public IOException getSourceException() {
        return type == TYPE_SOURCE ? (IOException) getCause() : null;
    }

    public RuntimeException getUnexpectedException() {
        return type == TYPE_UNEXPECTED ? (RuntimeException) getCause() : null;
    }
}
