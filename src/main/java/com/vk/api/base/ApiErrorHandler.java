package com.vk.api.base;

import android.content.Context;

import com.vk.core.util.AppContextHolder;
import com.vk.core.util.ToastUtils;
import com.vk.im.api.exceptions.VKApiExecutionException;
import com.renrero.next.api.AppResources;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Shows API errors through ApiErrors using the application context. Any other throwable gets
 * a generic toast.
 */
public final class ApiErrorHandler {
    public static final void handleError(Throwable throwable) {
        handleError(throwable, AppContextHolder.context);
    }

    /** As above, shown through the given context (the application's when null). */
    public static final void handleError(Throwable throwable, Context context) {
        if (throwable instanceof VKApiExecutionException) {
            ApiErrors.showError(context != null ? context : AppContextHolder.context, (VKApiExecutionException) throwable);
        } else {
            ToastUtils.show(AppResources.StringIds.error);
        }
    }

    /** Lets the caller's handler take the error first; when it doesn't (returns false), the fallback gets it. */
    public static void handle(VKApiExecutionException error, Function1<VKApiExecutionException, Boolean> handler,
                              Function1<VKApiExecutionException, Unit> fallback) {
        if (!handler.invoke(error)) {
            fallback.invoke(error);
        }
    }
}
