package com.renrero.next.api;

import com.vk.api.base.ApiCallback;
import com.vk.im.api.exceptions.VKApiExecutionException;

/**
 * A request callback that takes its result untyped: handleResult gets the answer, handleError the API error, which
 * is only logged unless a subclass does more.
 */
public abstract class SimpleApiCallback implements ApiCallback<Object> {

    public abstract void handleResult(Object result);

    public void handleError(VKApiExecutionException error) {
        com.renrero.next.utils.L.d("vk", error.toString());
    }

    @Override
    public final void onSuccess(Object result) {
        handleResult(result);
    }

    @Override
    public final void onError(VKApiExecutionException error) {
        handleError(error);
    }
}
