package com.renrero.next.audio.player.exo;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.TransferListener;

import okhttp3.Call;

/**
 * Makes the HTTP sources of tracks: OkHttp calls with the app's user agent, reported to the listener.
 */
public final class UserAgentDataSourceFactory implements DataSource.Factory {
    private final Call.Factory callFactory;
    private final String userAgent;
    private final TransferListener<? super DataSource> listener;

    public UserAgentDataSourceFactory(Call.Factory callFactory, String userAgent, TransferListener<? super DataSource> listener) {
        this.callFactory = callFactory;
        this.userAgent = userAgent;
        this.listener = listener;
    }

    @Override
    public DataSource createDataSource() {
        return new HttpAudioDataSource(callFactory, userAgent, null, listener, null);
    }
}
