/*
 * Passes story video URLs through the f instance held in proxyCache, which a static block builds
 * once from the app's video cache directory and the values 10 and 50000000L. resolveStoryUrl maps
 * an entry's URL through proxyCache.a on the background executor, only when write-external-storage
 * permission is granted. prefetch fetches the mapped URL on the network executor and reads the
 * whole body away. A synchronized set keeps more than one prefetch of the same entry from being
 * queued while one is running.
 */
package com.vk.stories;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.danikula.videocache.f;
import com.vk.core.concurrent.ExecutorHolder;
import com.vk.core.storage.AppStorage;
import com.vk.core.network.Network;
import com.vk.core.util.AppContextHolder;
import com.vk.dto.stories.model.StoryEntry;

import java.net.URLDecoder;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Executor;

import okhttp3.Request;
import okhttp3.Response;

import okio.Okio;

public class StoryCacheHelper {

    private static final String TAG = "i";
    private static f proxyCache;

    static {
        f.a_2 builder = new f.a_2(AppContextHolder.context);
        proxyCache = builder.a(AppStorage.getVideoCacheDir())
                .a(10)
                .a(50000000L)
                .a();
    }

    private static final Executor downloadExecutor = ExecutorHolder.NetworkExecutor;
    private static final Executor pathExecutor = ExecutorHolder.BackgroundExecutor;
    /**
     * Entries with a prefetch queued or running. The set is wrapped as synchronized because
     * prefetch adds on the caller's thread and the runnable removes on the network executor.
     * Membership relies on StoryEntry's equals and hashCode.
     */
    private static final Set<StoryEntry> pendingEntries = Collections.synchronizedSet(new HashSet<StoryEntry>());

    public interface CacheCallback {
        void onResolved(String originalUrl, String newUrl);
    }

    public static String extractOriginalUrl(String remoteUrl) {
        if (isProxyUrl(remoteUrl)) {
            try {
                String url = URLDecoder.decode(remoteUrl, "UTF-8");
                return url.substring(url.indexOf("https://"));
            } catch (Throwable e) {
                return null;
            }
        }
        return null;
    }

    public static void resolveStoryUrl(final Context context, final StoryEntry entry, final CacheCallback callback) {
        pathExecutor.execute(new Runnable() {
            @Override
            public void run() {
                String url = entry.getVideoUrl();
                String newUrl;
                // Without write permission the original URL is handed back unchanged, so the
                // callback receives the same string twice. The callback runs on the background
                // executor's thread.
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    newUrl = proxyCache.a(url);
                } else {
                    newUrl = url;
                }
                callback.onResolved(url, newUrl);
            }
        });
    }

    public static void prefetch(final StoryEntry entry) {
        // Does nothing for a null entry, an empty video URL, or an entry whose prefetch is already
        // pending.
        if (entry == null || TextUtils.isEmpty(entry.getVideoUrl())
                || pendingEntries.contains(entry)) {
            return;
        }

        pendingEntries.add(entry);
        final String url = entry.getVideoUrl();

        downloadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // When proxyCache.b(url) is true, no request is made, and the outer finally
                    // still clears the pending mark.
                    if (proxyCache.b(url)) {
                        return;
                    }

                    okhttp3.Response response = null;
                    try {
                        Request request = new Request.Builder()
                                .url(proxyCache.a(entry.getVideoUrl()))
                                .build();
                        response = Network.getClient().newCall(request).execute();
                        // The body goes into Okio.blackhole. Only the act of fetching through the
                        // mapped URL matters; the bytes themselves are discarded.
                        response.body().source().readAll(Okio.blackhole());
                    } catch (Exception e) {
                        new StringBuilder("can't write to cache ").append(e);
                    } finally {
                        if (response != null) {
                            response.close();
                        }
                    }
                } finally {
                    // The outer finally removes the entry on success, early return and failure
                    // alike, so a later prefetch of the same entry can run again.
                    pendingEntries.remove(entry);
                }
            }
        });
    }

    public static boolean isProxyUrl(String url) {
        return url != null && url.startsWith("http://127.0.0.1");
    }
}
