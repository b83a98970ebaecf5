/*
 * Builds ExoPlayer data sources for video loads. When the network config turns CDN off it uses
 * plain HTTP; when CDN is on it uses OkHttp with a Call.Factory that can rewrite hosts. That
 * factory sorts each request by its last path segment. An .mp4 request passes straight through. An
 * .m3u8 playlist records its original host in pendingHosts. Later .ts segments in the same
 * directory that were sent to the CDN host are pointed back at the recorded host. The CDN flag is
 * read once, while the CDN host and client are fetched on every call.
 */
package com.vk.media.player.exo;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Pair;

import com.google.android.exoplayer2.ext.okhttp.OkHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.TransferListener;
import com.vk.core.network.Network;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public final class CdnDataSourceFactory implements DataSource.Factory {
    private final boolean cdnEnabled;
    /**
     * Keys are a playlist's path without its file name, values the host it was loaded from; shared
     * by every call this factory creates and never cleared.
     */
    private final Map<String, String> pendingHosts = new ConcurrentHashMap<>();
    private String lastHost;

    private DataSource.Factory upstreamFactory;

    public CdnDataSourceFactory(TransferListener<? super DataSource> listener) {
        cdnEnabled = Network.getInstance().getConfig().isCdnEnabled();
        final String userAgent = Network.getInstance().getUserAgent().getValue();

        if (!cdnEnabled) {
            upstreamFactory = new DefaultHttpDataSourceFactory(userAgent, listener);
        } else {
            final Call.Factory okHttpClientFactory = new Call.Factory() {
                @Override
                public final Call newCall(@NonNull Request request) {
                    final OkHttpClient okHttpClient = Network.getInstance().getClient(Network.ClientType.CLIENT_PLAYER);
                    if (cdnEnabled) {
                        final String cdnHost = Network.getInstance().getConfig().getCdnHost();
                        if (!TextUtils.isEmpty(cdnHost)) {
                            final String requestHost = request.url().host();
                            final Pair<String, String> ahost = getHost(request, ".mp4");
                            final Pair<String, String> mhost = getHost(request, ".m3u8");
                            final Pair<String, String> shost = getHost(request, ".ts");
                            final String host;
                            if (ahost != null) {
                                return okHttpClient.newCall(request);
                            } else {
                                // Example: if a playlist in some directory was loaded from host A,
                                // a later .ts in that directory yields the same key, so host
                                // becomes A. An empty map means no playlist was seen yet, so the
                                // request is left untouched.
                                if (mhost == null) {
                                    if (pendingHosts.isEmpty()) {
                                        lastHost = requestHost;
                                        host = null;
                                    } else {
                                        host = shost != null ? pendingHosts.get(shost.second) : null;
                                    }
                                } else {
                                    pendingHosts.put(mhost.second, mhost.first);
                                    host = cdnHost;
                                }
                            }
                            // Rewriting happens only when the request is addressed to the CDN
                            // host; requests to any other host keep their URL even when a mapping
                            // exists.
                            if (host != null && TextUtils.equals(cdnHost, requestHost)) {
                                final HttpUrl httpUrl = request.url()
                                        .newBuilder()
                                        .host(host)
                                        .build();
                                return okHttpClient.newCall(request.newBuilder()
                                        .url(httpUrl)
                                        .build());
                            }
                        }
                    }
                    return okHttpClient.newCall(request);
                }
            };
            upstreamFactory = new OkHttpDataSourceFactory(okHttpClientFactory, userAgent, listener);
        }
    }

    /**
     * Returns the host and the encoded path minus its last segment when that segment ends with the
     * given suffix, otherwise null. The path part is what links a playlist to segments in the same
     * directory.
     */
    @Nullable
    private Pair<String, String> getHost(Request request, String type) {
        final List<String> pathSegments = request.url().pathSegments();
        final String last = pathSegments.get(pathSegments.size() - 1);
        if (last.endsWith(type)) {
            final HttpUrl url = request.url().newBuilder().removePathSegment(pathSegments.size() - 1).build();
            return Pair.create(url.host(), url.encodedPath());
        } else {
            return null;
        }
    }

    @Override
    public final DataSource createDataSource() {
        return upstreamFactory.createDataSource();
    }
}
