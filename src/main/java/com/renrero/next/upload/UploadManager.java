package com.renrero.next.upload;

import android.content.Context;
import android.content.Intent;
import android.util.SparseArray;

import com.renrero.next.utils.L;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs uploads one at a time on UploaderIntentService's worker thread. A task goes to the service
 * in its start intent ("task", with its id under "id"); the manager keeps it by id from the moment
 * the service takes the intent until it is done, so that it can be cancelled meanwhile, and keeps
 * a failed one for a retry (the "retry" extra names its id).
 */
public final class UploadManager {
    private static final UploadManager INSTANCE = new UploadManager();
    private static final AtomicInteger lastId = new AtomicInteger();

    private final SparseArray<UploadTask> tasks = new SparseArray<>();

    private UploadManager() {
    }

    public static UploadManager getInstance() {
        return INSTANCE;
    }

    public static int nextUploadId() {
        return lastId.incrementAndGet();
    }

    public static void start(Context context, UploadTask task) {
        Intent intent = new Intent(context, UploaderIntentService.class);
        intent.putExtra("task", task);
        intent.putExtra("id", task.getUploadId());
        context.startService(intent);
    }

    public static void enqueue(Context context, UploadTask task) {
        start(context, task);
    }

    public static void retry(Context context, int uploadId) {
        context.startService(new Intent(context, UploaderIntentService.class).putExtra("retry", uploadId));
    }

    /**
     * Takes the task of a start intent under the id the intent gives it.
     */
    public void enqueue(Intent intent) {
        UploadTask task = intent.getParcelableExtra("task");
        if (task != null) {
            task.setUploadId(intent.getIntExtra("id", 0));
            synchronized (tasks) {
                tasks.put(task.getUploadId(), task);
            }
        }
    }

    /**
     * Runs the task that the intent names, from the stage it stopped at. A done or cancelled task
     * is dropped; a failed one stays for a retry.
     */
    public void handleIntent(Intent intent) {
        int id = intent.hasExtra("retry") ? intent.getIntExtra("retry", 0) : intent.getIntExtra("id", 0);
        UploadTask task;
        synchronized (tasks) {
            task = tasks.get(id);
        }
        if (task == null || task.isCancelled()) {
            return;
        }
        try {
            task.run();
            remove(id);
        } catch (UploadException e) {
            L.e("upload " + id + " failed", e);
        }
    }

    public void cancel(int uploadId) {
        UploadTask task = remove(uploadId);
        if (task != null) {
            task.cancel();
        }
    }

    /**
     * Cancels every task the manager holds.
     */
    public void clear() {
        synchronized (tasks) {
            for (int i = 0; i < tasks.size(); i++) {
                tasks.valueAt(i).cancel();
            }
            tasks.clear();
        }
    }

    private UploadTask remove(int uploadId) {
        synchronized (tasks) {
            UploadTask task = tasks.get(uploadId);
            tasks.remove(uploadId);
            return task;
        }
    }
}
