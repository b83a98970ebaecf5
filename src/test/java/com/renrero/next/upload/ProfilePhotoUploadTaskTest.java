package com.renrero.next.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.renrero.next.ApiServerTest;
import com.vk.api.base.ApiRequest;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/**
 * A new profile photo picked on the own page goes through the upload service: the owner photo's
 * upload server takes the file, photos.saveOwnerPhoto makes it the page's photo, and the profile
 * screens are told to reload.
 */
public class ProfilePhotoUploadTaskTest extends ApiServerTest {

    @Test
    public void uploadsTheNewMainPhotoAndTellsTheProfileToReload() throws Exception {
        signIn(1);
        Application app = RuntimeEnvironment.getApplication();
        File file = File.createTempFile("avatar", ".jpg");
        Files.write(file.toPath(), new byte[2000]);
        String before = photoOfUser1();
        List<Intent> changed = broadcastsOf("com.vkontakte.android.USER_PHOTO_CHANGED");

        UploadManager.start(app, new ProfilePhotoUploadTask(app, file.getPath(), 1, true, 0f, 0f, 1f, 1f));
        Intent started = shadowOf(app).getNextStartedService();
        Robolectric.buildService(UploaderIntentService.class, started).create().startCommand(0, 1);

        assertEquals(1, first(changed).getIntExtra("id", 0));
        assertNotEquals(before, photoOfUser1());
    }

    private static String photoOfUser1() throws Exception {
        JSONObject answer = new ApiRequest<JSONObject>("users.get").putParam("user_ids", "1").executeBlocking();
        return answer.optJSONArray("response").optJSONObject(0).optString("photo_100");
    }
}
