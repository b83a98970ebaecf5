/*
 * Hands upload intents to the shared UploadManager: each start command is enqueued on the calling
 * thread before IntentService queues it for handleIntent on its worker thread, and removing the
 * app's task clears the manager.
 */
package com.renrero.next.upload;

import android.app.IntentService;
import android.content.Intent;

public class UploaderIntentService extends IntentService {
    public UploaderIntentService() {
        super("uploader");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        UploadManager.getInstance().handleIntent(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        UploadManager.getInstance().enqueue(intent);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onTaskRemoved(Intent intent) {
        UploadManager.getInstance().clear();
        super.onTaskRemoved(intent);
    }
}
