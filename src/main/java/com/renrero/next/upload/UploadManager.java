package com.renrero.next.upload;

import android.content.Context;
import android.content.Intent;
import android.util.SparseArray;

import com.renrero.next.utils.L;

/**
 * Keeps the uploads by id and runs them one after another on UploaderIntentService's worker
 * thread: the intent names the task by its id ("id"), or a failed one to run again ("retry").
 */
public final class UploadManager {
    private static final UploadManager INSTANCE = new UploadManager();
    private static int lastId;

    private final SparseArray<UploadTask> tasks = new SparseArray<>();

    public static UploadManager getInstance() {
        return INSTANCE;
    }

    public static synchronized int nextUploadId() {
        return ++lastId;
    }

    /** Keeps the task and has the service run it. */
    public static void enqueue(Context context, UploadTask task) {
        synchronized (INSTANCE) {
            INSTANCE.tasks.put(task.getUploadId(), task);
        }
        context.startService(new Intent(context, UploaderIntentService.class).putExtra("id", task.getUploadId()));
    }

    public static void start(Context context, UploadTask task) {
        enqueue(context, task);
    }

    /** Runs a failed upload again, from the stage where it failed. */
    public static void retry(Context context, int uploadId) {
        context.startService(new Intent(context, UploaderIntentService.class).putExtra("retry", uploadId));
    }

    /** Called on the main thread as the service gets an intent; a retried task is made to start over. */
    public synchronized void enqueue(Intent intent) {
        UploadTask task = tasks.get(intent.getIntExtra("retry", 0));
        if (task != null) task.reset();
    }

    /** Runs the task the intent names, on the service's worker thread. */
    public void handleIntent(Intent intent) {
        int id = intent.hasExtra("retry") ? intent.getIntExtra("retry", 0) : intent.getIntExtra("id", 0);
        UploadTask task;
        synchronized (this) {
            task = tasks.get(id);
        }
        if (task == null || task.isCancelled()) return;
        try {
            task.run();
            synchronized (this) {
                tasks.remove(id);
            }
        } catch (UploadException e) {
            // The task stays, so that a retry can run it again.
            L.e("upload " + id + " failed", e);
        }
    }

    public synchronized void cancel(int uploadId) {
        UploadTask task = tasks.get(uploadId);
        if (task != null) {
            task.cancel();
            tasks.remove(uploadId);
        }
    }

    /** Cancels every upload, as when the app's task is removed. */
    public synchronized void clear() {
        for (int i = 0; i < tasks.size(); i++) {
            tasks.valueAt(i).cancel();
        }
        tasks.clear();
    }
}
