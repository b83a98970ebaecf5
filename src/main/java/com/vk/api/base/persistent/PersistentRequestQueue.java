/*
 * Keeps API requests in a cached list under one storage key and sends them one at a time on a
 * single background thread. persist converts a request on that thread and appends it to the list.
 * processNow, throttled to once per ten seconds, starts processQueue. processQueue sends the head
 * of the list and removes it on success or on a skippable error. It then waits three seconds and
 * submits itself again. Processing stops when the list is empty or a send returns false, and it
 * starts again only through processNow or scheduleQueueCheck. Tasks submitted here all share the
 * one executor thread, so they run in submission order.
 */
package com.vk.api.base.persistent;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.vk.analytics.eventtracking.VkTracker;
import com.vk.api.base.ApiRequest;
import com.vk.common.cache.CacheStorage;
import com.vk.core.extensions.RxExtensionsKt;
import com.vk.im.api.exceptions.VKApiExecutionException;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public final class PersistentRequestQueue {
    public static final PersistentRequestQueue instance = new PersistentRequestQueue();
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Starts at zero, so the first processNow passes unless the device booted less than ten
     * seconds ago.
     */
    private static long lastRunTime = 0;

    private PersistentRequestQueue() {
    }

    public static void scheduleQueueCheck() {
        // Calls processNow on the main thread ten seconds later; its throttle may still skip the
        // run.
        new Handler(Looper.getMainLooper()).postDelayed(() -> instance.processNow(), 10000);
    }

    public static final void processQueue( final PersistentRequestQueue queue) {
        LinkedList linkedList = null;
        String key = "persistent_request_queue";
        List list = (List) RxExtensionsKt.blockingFirstOrNull(CacheStorage.load(key));
        // Only the head of the list is sent in each pass, and an empty or missing list ends
        // processing.
        PersistentRequest persistentRequest = (list == null || list.isEmpty()) ? null : (PersistentRequest) list.get(0);
        StringBuilder append = new StringBuilder().append("Got ").append(persistentRequest).append(" from queue");
        if (persistentRequest != null && queue.sendRequest(persistentRequest)) {
            // The list is reloaded rather than reusing the earlier copy, and its first entry is
            // removed, on the assumption that the sent request is still at the head.
            list = (List) RxExtensionsKt.blockingFirstOrNull(CacheStorage.load(key));
            if (list != null) {
                linkedList = new LinkedList(list);
            }
            if (!(linkedList == null || linkedList.isEmpty())) {
                PersistentRequest removed = (PersistentRequest) linkedList.removeFirst();
                CacheStorage.save(key, linkedList);
                new StringBuilder().append("Request removed ").append(removed);
            }
            try {
                // The pause blocks the executor thread, so persist tasks submitted meanwhile wait
                // as well.
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                // The interrupt is rethrown unchecked, so no further pass is submitted.
                throw sneakyThrow(e);
            }
            executor.submit(() -> processQueue(instance));
        }
    }

    public static final void addToQueue( final PersistentRequestQueue queue,  final PersistentRequest request) {
        String key = "persistent_request_queue";
        List list = (List) RxExtensionsKt.blockingFirstOrNull(CacheStorage.load(key));
        // Appends to a copy of the stored list, or to a new list when nothing is stored, then
        // saves the whole list back.
        List linkedList = list != null ? new LinkedList(list) : new LinkedList();
        linkedList.add(request);
        CacheStorage.save(key, linkedList);
        new StringBuilder().append("Request persisted ").append(request);
    }

    // Returns true when the request may be dropped from the queue and processing may go on.
    private final boolean sendRequest(PersistentRequest persistentRequest) {
        ApiRequest<JSONObject> request = persistentRequest.getRequest();
        JSONObject responce = null;
        try {
            // A null response counts as a failure and is handled like any other error that is not
            // an API error.
            responce = request.executeBlocking();
            if (responce == null) {
                throw new IOException();
            }
            new StringBuilder().append("Request ").append(request.getMethodName()).append(" finished: ").append(responce);
            if (persistentRequest.getCallMethod() != null) {
                try {
                    // The callback gets the response; if it fails, the failure is logged and the
                    // request still counts as done.
                    persistentRequest.getCallMethod().invoke(null, responce);
                    new StringBuilder().append("Callback (").append(persistentRequest.getCallMethod()).append(") call success");
                } catch (Throwable th) {
                    new StringBuilder().append("Callback (").append(persistentRequest.getCallMethod()).append(") call fail");
                    VkTracker.INSTANCE.logException(th);
                }
            }
            return true;
        } catch ( VKApiExecutionException err) {
            int code = err.getCode();
            // Codes 1, 6 and 10 and every code of zero or below keep the request at the head for a
            // later retry, and any other API error drops it. Example: code 15 gives true, code 6
            // gives false.
            boolean shouldContinue = code != 1 && code != 6 && code != 10 && code > 0;
            new StringBuilder().append("Request ").append(request.getMethodName()).append(" failed with code ").append(code).append(". Continue?: ").append(shouldContinue);
            return shouldContinue;
        } catch (Throwable th2) {
            new StringBuilder().append("Request ").append(request.getMethodName()).append(" failed");
            // Any other failure, including the null-response IOException, stops processing and
            // leaves the request queued.
            return false;
        }
    }

    public final void persist( ApiRequest<?> request) {
        new StringBuilder().append("Persist request ").append(request.getMethodName());
        // Conversion and storage run on the executor thread, not on the caller's thread.
        executor.submit(new PersistTask(request));
    }

    public final void processNow() {
        // Example: a call 4000 ms after the last run is skipped, while a call 10000 ms after it
        // starts a new pass.
        if (SystemClock.elapsedRealtime() - lastRunTime < 10000) {
            new StringBuilder().append("Do nothing, run threshold. ").append(SystemClock.elapsedRealtime() - lastRunTime).append("ms elapsed");
            return;
        }
        lastRunTime = SystemClock.elapsedRealtime();
        executor.submit(() -> processQueue(instance));
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is unchecked at runtime, so the original throwable propagates unchanged and no
        // RuntimeException is ever returned.
        throw (T) thrown;
    }
}
