package com.vk.api.base;

import android.content.Context;

import com.vk.core.util.AppContextHolder;
import com.vk.core.util.ToastUtils;
import com.vk.im.api.exceptions.VKApiExecutionException;
import com.renrero.next.api.AppResources;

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
}
