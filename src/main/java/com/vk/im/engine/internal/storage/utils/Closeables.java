package com.vk.im.engine.internal.storage.utils;

import android.support.annotation.Nullable;

import java.io.Closeable;
import java.io.IOException;

public final class Closeables {

    private Closeables() {
    }

    /**
     * Closes what is given, if anything, and ignores a failure to close
     */
    public static void closeQuietly(@Nullable Closeable closeable) {
        if (closeable == null) return;
        try {
            closeable.close();
        } catch (IOException | RuntimeException ignored) {
        }
    }
}
