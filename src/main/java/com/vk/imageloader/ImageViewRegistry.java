/*
 * Keeps weak references to image views that are waiting for a refresh, so registered views can
 * still be garbage-collected. scheduleRefresh posts a task to the main thread that, after one
 * second, refreshes every view still alive and then empties the list. Views registered after that
 * must wait for another call.
 */
package com.vk.imageloader;

import android.os.Handler;
import android.os.Looper;

import com.vk.imageloader.view.VKImageView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

public final class ImageViewRegistry {

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private static final ArrayList<WeakReference<VKImageView>> viewRefs = new ArrayList<>();

    public static void scheduleRefresh() {
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < viewRefs.size(); i++) {
                    VKImageView view = viewRefs.get(i).get();
                    if (view != null) {
                        view.refresh();
                    }
                }
                // Every entry is dropped after the pass, so a view is refreshed once per
                // registration.
                viewRefs.clear();
            }
        }, 1000L);
    }

    public static void registerView(VKImageView vkImageView) {
        boolean contains = false;
        for (int i = 0; i < viewRefs.size(); i++) {
            if (viewRefs.get(i).get() == vkImageView) {
                contains = true;
                break;
            }
        }
        if (!contains) {
            viewRefs.add(new WeakReference<>(vkImageView));
        }
        // Pruning cleared entries on each registration keeps the list from filling up with dead
        // references.
        removeClearedRefs();

    }

    private static void removeClearedRefs() {
        Iterator<WeakReference<VKImageView>> iterator = viewRefs.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().get() == null) {
                iterator.remove();
            }
        }
    }

}
