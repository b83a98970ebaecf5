package com.vk.api.base;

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
        if (throwable instanceof VKApiExecutionException) {
            ApiErrors.showError(AppContextHolder.context, (VKApiExecutionException) throwable);
        } else {
            ToastUtils.show(AppResources.StringIds.error);
        }
    }
}
