/* Stand-in for ExoPlayer (not served by the registry at the versions the app uses): the members the app calls only. */
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

/** Where to read: the resource, the first byte, the byte count (C.LENGTH_UNSET for all). */
public final class DataSpec {
    public static final int FLAG_ALLOW_GZIP = 1;

    public final Uri uri;
    public final byte[] postBody;
    public final long position;
    public final long length;
    public final String key;
    public final int flags;

    public DataSpec(Uri uri, long position, long length, String key) {
        this(uri, null, position, length, key, 0);
    }

    public DataSpec(Uri uri, byte[] postBody, long position, long length, String key, int flags) {
        this.uri = uri;
        this.postBody = postBody;
        this.position = position;
        this.length = length;
        this.key = key;
        this.flags = flags;
    }
}
