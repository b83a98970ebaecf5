package com.renrero.next.api;

import android.content.Context;
import android.support.annotation.Nullable;

import com.vk.api.base.ApiCallback;
import com.vk.api.base.ApiErrors;
import com.vk.im.api.exceptions.VKApiExecutionException;

/**
 * A callback that takes the result in onResult and shows an error to the user (with the context given).
 */
public abstract class ResultCallback<T> implements ApiCallback<T> {
    @Nullable
    private final Context context;

    public ResultCallback() {
        this(null);
    }

    public ResultCallback(@Nullable Context context) {
        this.context = context;
    }

    @Override
    public void onSuccess(T result) {
        onResult(result);
    }

    public void onResult(T result) {
    }

    @Override
    public void onError(VKApiExecutionException error) {
        ApiErrors.showError(context, error);
    }
}
