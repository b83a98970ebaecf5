package com.renrero.next.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.renrero.next.ApiServerTest;
import com.vk.dto.polls.PhotoPoll;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/** A poll's background photo goes through the upload service: polls' upload server, then polls.savePhoto. */
public class PollPhotoUploadTaskTest extends ApiServerTest {

    @Test
    public void uploadsAndSavesThePollPhoto() throws Exception {
        signIn(1);
        Application app = RuntimeEnvironment.getApplication();
        File file = File.createTempFile("poll", ".jpg");
        Files.write(file.toPath(), new byte[1500]);
        List<Intent> done = broadcastsOf("com.vkontakte.android.UPLOAD_DONE");

        UploadManager.start(app, new PollPhotoUploadTask(file.getPath(), 1));
        Robolectric.buildService(UploaderIntentService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);

        PhotoPoll photo = first(done).getParcelableExtra("result");
        assertEquals(1, photo.getId());
        assertTrue(photo.getUrl().startsWith("http://" + server.host() + "/img/poll"));
    }
}
