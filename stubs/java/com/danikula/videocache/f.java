/*
 * Stand-in for the video cache library (its proxy cache server, under the obfuscated names the app's code calls),
 * which the registry does not serve. It runs no local proxy and keeps no cache: a video's address is handed back as
 * it is (a(url)), and no video counts as cached (b(url)), so the player and the prefetch fetch it straight from the
 * network.
 */
package com.danikula.videocache;

import android.content.Context;

import java.io.File;

public final class f {
    private final File cacheDir;

    private f(File cacheDir) {
        this.cacheDir = cacheDir;
    }

    /** The address to play the video from. */
    public String a(String url) {
        return url;
    }

    /** Whether the whole video is cached. */
    public boolean b(String url) {
        return false;
    }

    public static final class a_2 {
        private File cacheDir;

        public a_2(Context context) {
            cacheDir = context.getCacheDir();
        }

        public a_2 a(File cacheDir) {
            this.cacheDir = cacheDir;
            return this;
        }

        /** The most files the cache keeps. */
        public a_2 a(int maxFiles) {
            return this;
        }

        /** The most bytes the cache keeps. */
        public a_2 a(long maxBytes) {
            return this;
        }

        public f a() {
            return new f(cacheDir);
        }
    }
}
