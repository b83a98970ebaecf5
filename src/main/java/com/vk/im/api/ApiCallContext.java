package com.vk.im.api;

import android.support.annotation.NonNull;

/**
 * What an API request runs with: the client's settings
 */
public final class ApiCallContext {

    @NonNull
    private final ApiConfig config;

    public ApiCallContext(@NonNull ApiConfig config) {
        this.config = config;
    }

    @NonNull
    public ApiConfig getConfig() {
        return config;
    }
}
