/*
 * Forwards ExoPlayer load results to the event listener held by PlayerRegistry, turning each
 * load's URI into a reportable URL. Completed loads pass bytes and duration with a zero code and
 * no exception. Failed loads pass the HTTP response code when the error carries one. Nothing is
 * sent while disabled or when no listener is registered.
 */
package com.vk.media.player.exo;

import android.net.Uri;
import android.support.annotation.Nullable;

import com.google.android.exoplayer2.analytics.DefaultAnalyticsListener;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.vk.media.player.PlaybackController;
import com.vk.media.player.PlayerRegistry;

import java.io.IOException;

public class PlayerAnalyticsListener extends DefaultAnalyticsListener {
    private boolean enabled = true;
    private UriResolver resolver = null;
    private String defaultUrl;

    /**
     * Falls back in order: defaultUrl when there is no URI, then the URI text when no resolver is
     * set or the resolver returns null.
     */
    private String resolveUrl(@Nullable Uri uri) {
        if (uri == null) {
            return defaultUrl;
        } else {
            if (resolver == null) {
                return uri.toString();
            } else {
                String url = resolver.resolve(uri);
                if (url == null) {
                    url = uri.toString();
                }
                return url;
            }
        }
    }

    public final void setResolver(UriResolver resolver) {
        this.resolver = resolver;
    }

    public final void setDefaultUrl(String defaultUrl) {
        this.defaultUrl = defaultUrl;
    }

    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public void onLoadCompleted(EventTime eventTime, MediaSourceEventListener.LoadEventInfo loadEventInfo, MediaSourceEventListener.MediaLoadData mediaLoadData) {
        final PlaybackController.PlayerEventListener listener = PlayerRegistry.getInstance().getEventListener();
        if (enabled && listener != null) listener.onLoadError(
                resolveUrl(loadEventInfo.dataSpec.uri),
                loadEventInfo.bytesLoaded,
                loadEventInfo.loadDurationMs,
                0,
                null,
                null
        );
    }

    @Override
    public void onLoadError(EventTime eventTime, MediaSourceEventListener.LoadEventInfo loadEventInfo, MediaSourceEventListener.MediaLoadData mediaLoadData, IOException e, boolean wasCanceled) {
        final PlaybackController.PlayerEventListener listener = PlayerRegistry.getInstance().getEventListener();
        // Only InvalidResponseCodeException carries an HTTP status; any other IOException reports
        // 0 as the code.
        if (enabled && listener != null) listener.onLoadError(
                resolveUrl(loadEventInfo.dataSpec.uri),
                0,
                0,
                e instanceof HttpDataSource.InvalidResponseCodeException ? ((HttpDataSource.InvalidResponseCodeException) e).responseCode : 0,
                null,
                e
        );
    }

    /**
     * Lets the caller map a load URI to the URL it wants reported; a null result falls back to the
     * URI text.
     */
    public interface UriResolver {
        String resolve(Uri uri);
    }
}
