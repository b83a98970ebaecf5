package com.renrero.next.api;

import com.renrero.next.R;

/**
 * The app's resource ids under the names that the API layer uses.
 */
public final class AppResources {
    private AppResources() {
    }

    public static final class StringIds {
        public static final int err_access = R.string.err_access;
        public static final int err_album_full = R.string.err_album_full;
        public static final int video_already_added = R.string.video_already_added;
        public static final int err_text = R.string.err_text;
        public static final int err_internal = R.string.err_internal;
        public static final int error = R.string.error;
    }
}
