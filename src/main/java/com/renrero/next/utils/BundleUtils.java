package com.renrero.next.utils;

import java.io.Closeable;

/**
 * Small helpers used across the app.
 */
public final class BundleUtils {
    private BundleUtils() {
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
