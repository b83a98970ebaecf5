package com.google.android.gms.appindexing;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.ClientSettings;

/**
 * Stand-in for Google's App Indexing library (play-services-appindexing, not served by the registry): there is no
 * indexing service here, so its API cannot connect and page views are not recorded.
 */
public final class AppIndex {
    public static final Api<Api.ApiOptions.NoOptions> APP_INDEX_API = new Api<>("AppIndex.API",
            new Api.AbstractClientBuilder<Api.Client, Api.ApiOptions.NoOptions>() {
                @Override
                public Api.Client buildClient(Context context, Looper looper, ClientSettings settings, Api.ApiOptions.NoOptions options,
                                              GoogleApiClient.ConnectionCallbacks callbacks, GoogleApiClient.OnConnectionFailedListener listener) {
                    throw new UnsupportedOperationException("no app indexing service here");
                }
            }, new Api.ClientKey<Api.Client>());

    public static final com.google.android.gms.appindexing.AppIndexApi AppIndexApi = new AppIndexApi();

    private AppIndex() {
    }
}
