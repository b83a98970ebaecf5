/*
 * Builds an upload task from a pending photo attachment that wraps a temporary file and hands it
 * to UploadManager. The test then runs UploaderIntentService with the intent that was started,
 * because Robolectric only records started services and does not run them. It then reads the
 * outcome from the done broadcast.
 */
package com.renrero.next.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.renrero.next.ApiServerTest;
import com.renrero.next.attachments.PendingPhotoAttachment;
import com.renrero.next.attachments.PhotoAttachment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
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
        // The done list is taken before the task starts, so that the broadcast sent during
        // startCommand can land in it.
        List<Intent> done = broadcastsOf("com.vkontakte.android.UPLOAD_DONE");

        UploadTask task = new PendingPhotoAttachment(Uri.fromFile(file).toString()).createUploadTask(app);
        UploadManager.start(app, task);
        // startCommand(0, 1) runs the service on the test thread with flags 0 and start id 1, so
        // the broadcast has been sent when first(done) is read.
        Intent started = shadowOf(app).getNextStartedService();
        Robolectric.buildService(UploaderIntentService.class, started).create().startCommand(0, 1);
        Intent result = first(done);

        // The id extra must equal the task's upload id, which ties the broadcast to this task;
        // getIntExtra falls back to 0 if the extra is missing.
        assertEquals(task.getUploadId(), result.getIntExtra("id", 0));
        PhotoAttachment photo = result.getParcelableExtra("result");
        assertEquals(1, photo.ownerId);
        assertTrue(photo.photoId > 0);
    }
}
