package com.vk.core.widget;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.UUID;

/**
 * A listener of an activity's lifecycle, registered with its LifecycleHandler; each call does
 * nothing unless the listener takes it. Its key names it when it starts an activity for a result,
 * so that the result comes back to it alone.
 */
public abstract class BaseViewHolder {
    private final String key = UUID.randomUUID().toString();

    @NonNull
    public final String getKey() {
        return key;
    }

    public void onActivityStarted(@NonNull Activity activity) {
    }

    public void onActivityResumed(@NonNull Activity activity) {
    }

    public void onActivityPaused(@NonNull Activity activity) {
    }

    public void onActivityStopped(@NonNull Activity activity) {
    }

    public void onActivityDestroyed(@NonNull Activity activity) {
    }

    public void onConfigurationChanged(@NonNull Configuration configuration) {
    }

    public void onActivityResult(@NonNull String key, int requestCode, int resultCode, @Nullable Intent data) {
    }
}
