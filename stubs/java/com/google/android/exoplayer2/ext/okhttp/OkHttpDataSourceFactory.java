/* Stand-in for ExoPlayer (not served by the registry at the versions the app uses): the members the app calls only. */
package com.google.android.exoplayer2.ext.okhttp;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.TransferListener;

import okhttp3.Call;

/** Given to HLS sources, which the platform player reads by URL itself: no source is made from it. */
public final class OkHttpDataSourceFactory implements DataSource.Factory {
    public OkHttpDataSourceFactory(Call.Factory callFactory, String userAgent, TransferListener<? super DataSource> listener) {
    }

    @Override
    public DataSource createDataSource() {
        throw new UnsupportedOperationException("HLS is read by the platform player");
    }
}
