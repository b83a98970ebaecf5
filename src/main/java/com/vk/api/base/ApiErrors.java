/*
 * Turns API errors into user-facing text and toasts, and reads count and items list payloads.
 * parseListResponse returns null unless the key holds an object that has an items array, and it
 * throws when count is missing. getErrorMessage uses the server message for positive, user-facing
 * codes. Otherwise it maps known codes to string resources and falls back to a generic error.
 * showError does nothing for a null context or for codes 17, 14 and 24, and it always shows the
 * toast on the main thread.
 */
package com.vk.api.base;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.vk.core.util.ToastUtils;
import com.vk.im.api.exceptions.VKApiExecutionException;
import com.renrero.next.api.AppResources;
import com.renrero.next.api.ListResponse;

import org.json.JSONException;
import org.json.JSONObject;

public final class ApiErrors {
    @Nullable
    public static ListResponse parseListResponse(JSONObject s, String t) throws JSONException {
        if (!s.has(t)) {
            return null;
        }
        if (s.optJSONObject(t) == null) {
            return null;
        }
        ListResponse i = new ListResponse();
        i.items = s.getJSONObject(t).optJSONArray("items");
        if (i.items == null) {
            return null;
        }
        i.count = s.getJSONObject(t).getInt("count");
        return i;
    }

    public static String getErrorMessage(Context context, VKApiExecutionException error) {
        // Example: code 15 that is not user-facing falls through to err_access, and code -1 never
        // returns the server message because the code is not positive.
        if ((error.getCode() > 0) && (error.isUserFacing())) {
            return error.getMessage();
        }
        switch (error.getCode()) {
            case 200:
            case 201:
            case 203:
            case 15:
                return context.getString(AppResources.StringIds.err_access);
            case 300:
                return context.getString(AppResources.StringIds.err_album_full);
            case 800:
                return context.getString(AppResources.StringIds.video_already_added);
            case -2:
            case -1:
                return context.getString(AppResources.StringIds.err_text);
            case 10:
                return context.getString(AppResources.StringIds.err_internal);
            default:
                return context.getString(AppResources.StringIds.error);
        }
    }

    public static String getErrorMessage( Context context,  Throwable error) {
        if (error instanceof VKApiExecutionException) {
            return getErrorMessage(context, (VKApiExecutionException) error);
        }
        return context.getString(AppResources.StringIds.error);
    }

    public static void showError(@Nullable Context context, @NonNull final VKApiExecutionException e) {
        if (context != null) {
            if (e.getCode() == 17 || e.getCode() == 14 || e.getCode() == 24) {
                return;
            }
             final String error = ApiErrors.getErrorMessage(context, e);
            // Toasts are shown from the main looper, so calls from other threads post the toast
            // there instead.
            if (Looper.getMainLooper() == Looper.myLooper()) {
                ToastUtils.show(error);
                return;
            }
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public final void run() {
                    ToastUtils.show(error);
                }
            });
        }
    }
}
