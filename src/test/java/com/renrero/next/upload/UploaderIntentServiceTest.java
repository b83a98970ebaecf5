package com.renrero.next.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;

import com.renrero.next.ApiServerTest;
import com.renrero.next.attachments.PendingPhotoAttachment;
import com.renrero.next.attachments.PhotoAttachment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * A photo picked for a message goes through the upload service: the server's upload server takes
 * the file, photos.saveMessagesPhoto keeps it, and the done broadcast carries the saved photo.
 */
public class UploaderIntentServiceTest extends ApiServerTest {

    @Test
    public void uploadsAPendingPhotoAndBroadcastsTheSavedOne() throws Exception {
        signIn(1);
        Application app = RuntimeEnvironment.getApplication();
        File file = File.createTempFile("photo", ".jpg");
        Files.write(file.toPath(), new byte[3000]);
        final List<Intent> done = new ArrayList<>();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                done.add(intent);
            }
        }, new IntentFilter("com.vkontakte.android.UPLOAD_DONE"));

        UploadTask task = new PendingPhotoAttachment(Uri.fromFile(file).toString()).createUploadTask(app);
        UploadManager.start(app, task);
        Intent started = shadowOf(app).getNextStartedService();
        Robolectric.buildService(UploaderIntentService.class, started).create().startCommand(0, 1);
        for (int i = 0; i < 200 && done.isEmpty(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(task.getUploadId(), done.get(0).getIntExtra("id", 0));
        PhotoAttachment photo = done.get(0).getParcelableExtra("result");
        assertEquals(1, photo.ownerId);
        assertTrue(photo.photoId > 0);
    }
}
