package com.renrero.next.utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import java.io.Closeable;

/**
 * Small helpers used across the app.
 */
public final class BundleUtils {
    private BundleUtils() {
    }

    /**
     * The activity a view's context stands for, unwrapping context wrappers; null when there is none.
     */
    public static Activity getActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /** The bundle's string under the key; the fallback when there is no bundle or no string. */
    public static String getString(android.os.Bundle bundle, String key, String fallback) {
        return bundle == null ? fallback : bundle.getString(key, fallback);
    }

    /** Whether the array is null or holds nothing. */
    public static <T> boolean isEmpty(T[] array) {
        return array == null || array.length == 0;
    }

    public static void closeSilently(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception ignored) {
            }
        }
    }
}
