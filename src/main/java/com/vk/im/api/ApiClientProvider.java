package com.vk.im.api;

import android.support.annotation.NonNull;

import okhttp3.OkHttpClient;

/**
 * Hands the API client the HTTP client it calls through
 */
public interface ApiClientProvider {

    @NonNull
    OkHttpClient getClient();

    void updateClient(ClientUpdate update);

    /**
     * Makes a changed client from the current one
     */
    interface ClientUpdate {
        OkHttpClient apply(OkHttpClient client);
    }
}
