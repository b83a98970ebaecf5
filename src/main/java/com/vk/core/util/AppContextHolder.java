package com.vk.core.util;

import android.content.Context;
import android.content.res.Resources;

/**
 * The application context, set once by the Application class before anything reads it.
 */
public final class AppContextHolder {

    public static Context context;

    /** The same, as Kotlin callers' companion: the context's resources. */
    public static final Companion Companion = new Companion();

    private AppContextHolder() {
    }

    public static final class Companion {
        private Companion() {
        }

        public Resources getResources() {
            return context.getResources();
        }
    }
}
