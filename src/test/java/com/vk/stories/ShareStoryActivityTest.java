/*
 * Writes a small JPEG and starts ShareStoryActivity with it as the image to share. Pressing
 * publish should finish the screen with RESULT_OK and leave a local, pending story at the front of
 * user 1's container. The pending uploads are shared state, so the test clears them at the end.
 */
package com.vk.stories;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;

import com.renrero.next.ApiServerTest;
import com.renrero.next.R;
import com.vk.core.util.AppContextHolder;
import com.vk.dto.stories.model.StoriesContainer;
import com.vk.dto.stories.model.StoryUploadParams;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * The share screen publishes the camera's photo as the user's story: the upload starts, the story
 * shows as pending in the user's container, and the screen closes with RESULT_OK.
 */
public class ShareStoryActivityTest extends ApiServerTest {

    @Test
    public void publishingStartsTheStoryUploadAndClosesTheScreen() throws Exception {
        signIn(1);
        // An 8×8 JPEG in the cache directory gives the screen a real, decodable file.
        File photo = new File(AppContextHolder.context.getCacheDir(), "shared.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The File goes in as a Serializable extra next to default upload parameters.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareStoryActivity.class)
                .putExtra("image_file", photo)
                .putExtra("story_upload_param", new StoryUploadParams());
        ActivityController<ShareStoryActivity> controller = Robolectric.buildActivity(ShareStoryActivity.class, intent).setup();
        ShareStoryActivity activity = controller.get();
        // Idling runs setup work that the activity posted while it was being created.
        shadowOf(Looper.getMainLooper()).idle();

        activity.findViewById(R.id.share_story_publish).performClick();

        // Publishing finishes the screen at once; it does not wait for the upload.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // fillContainers(null, 1) returns the containers with the pending local story as the first
        // story of the first container.
        ArrayList<StoriesContainer> containers = StoriesController.fillContainers(null, 1);
        assertTrue(containers.get(0).stories.get(0).isLocal);
        // Clearing the uploads keeps this pending story out of later tests.
        StoriesController.clearUploads();
    }
}
