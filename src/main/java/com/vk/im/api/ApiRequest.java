/*
 * Base for API calls that return a typed response: callers use the final call, which passes the
 * context unchanged to the subclass's execute and lets its interrupt, IO and API exceptions
 * propagate.
 */
package com.vk.im.api;

import android.support.annotation.NonNull;

import com.vk.im.api.exceptions.VKApiException;

import java.io.IOException;

public abstract class ApiRequest<Response> {
    protected abstract Response execute(@NonNull ApiCallContext apiCallContext) throws InterruptedException, IOException, VKApiException;

    public final Response call(@NonNull ApiCallContext apiCallContext) throws InterruptedException, IOException, VKApiException {
        return execute(apiCallContext);
    }
}
