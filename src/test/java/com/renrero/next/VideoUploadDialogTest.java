/*
 * Signs in, writes 5000 zero bytes to a temporary .mp4 and starts VideoUploadDialog on its file
 * Uri for owner 1. Typing a padded title and pressing the dialog's positive button must start
 * UploaderIntentService. Robolectric only records started services, so the test runs that service
 * itself. It then reads the VideoFile from the first UPLOAD_DONE broadcast, which must name owner
 * 1 and the trimmed title.
 */
package com.renrero.next;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;

import com.renrero.next.upload.UploaderIntentService;
import com.vk.dto.common.VideoFile;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/**
 * A video shared to the app is named in the dialog and uploaded to the owner's videos: video.save
 * makes it on the server, the upload service sends the file, and the done broadcast names it.
 */
public class VideoUploadDialogTest extends ApiServerTest {

    @Test
    public void uploadsTheVideoUnderTheGivenTitle() throws Exception {
        signIn(1);
        Application app = RuntimeEnvironment.getApplication();
        File file = File.createTempFile("clip", ".mp4");
        Files.write(file.toPath(), new byte[5000]);
        // Collected from before the upload starts, so the done broadcast is among those seen.
        List<Intent> done = broadcastsOf("com.vkontakte.android.UPLOAD_DONE");

        Intent intent = new Intent(app, VideoUploadDialog.class).putExtra("ownerId", 1).putExtra("videoUri", Uri.fromFile(file));
        VideoUploadDialog activity = Robolectric.buildActivity(VideoUploadDialog.class, intent).setup().get();
        // The spaces around the title must be trimmed, leaving "Sea".
        activity.titleInput.setText("  Sea  ");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the work posted by the click start the service.
        shadowOf(Looper.getMainLooper()).idle();

        // Robolectric records the service start instead of running it, so the intent is taken from
        // the application's shadow.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(UploaderIntentService.class.getName(), started.getComponent().getClassName());
        // Creates the recorded service and runs its start command with flags 0 and start id 1, the
        // way the system would.
        Robolectric.buildService(UploaderIntentService.class, started).create().startCommand(0, 1);
        Intent result = first(done);

        VideoFile video = result.getParcelableExtra("result");
        assertEquals(1, video.ownerId);
        assertEquals("Sea", video.title);
    }
}
