package com.vk.api.base;

import com.vk.core.util.AppContextHolder;
import com.vk.core.util.ToastUtils;
import com.vk.im.api.exceptions.VKApiExecutionException;
import com.renrero.next.api.AppResources;

/**
 * Routes API errors through ErrorNotifier using the application context. Any other throwable gets
 * a generic toast.
 */
public final class ApiErrorHandler {
    public static final void handleError(Throwable throwable) {
        if (throwable instanceof VKApiExecutionException) {
            ErrorNotifier.notifyError((VKApiExecutionException) throwable, AppContextHolder.context);
        } else {
            ToastUtils.show(AppResources.StringIds.error);
        }
    }
}
