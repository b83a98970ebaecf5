/*
 * Hands ExoPlayer a new CachingDataSource for each request, built from the application context,
 * the shared transfer listener and a fresh source from the wrapped upstream factory.
 */
package com.renrero.next.audio.player.exo;

import android.content.Context;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.TransferListener;

public final class AudioDataSourceFactory implements DataSource.Factory {
    private final DataSource.Factory upstreamFactory;
    private final TransferListener<? super DataSource> listener;
    private final Context context;

    public AudioDataSourceFactory(Context context, TransferListener<? super DataSource> listener, DataSource.Factory upstreamFactory) {
        // Keeps the application context rather than the one passed in, so the factory holds no
        // shorter-lived context.
        this.context = context.getApplicationContext();
        this.listener = listener;
        this.upstreamFactory = upstreamFactory;
    }

    @Override
    public DataSource createDataSource() {
        return new CachingDataSource(context, listener, upstreamFactory.createDataSource());
    }
}
