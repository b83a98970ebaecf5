/*
 * Checks StoriesController against the test API server. Loading stories posts the containers to
 * event 101 listeners with the user's own container first, and also keeps them in a cache for
 * loadCachedStories. A photo story upload appears at once as a local story, runs in
 * UploaderIntentService when the test starts it, posts event 102, and then shows up on the server.
 * Listeners are unregistered after use so they stay out of later tests.
 */
package com.vk.stories;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;

import com.renrero.next.ApiServerTest;
import com.renrero.next.api.stories.GetStories;
import com.renrero.next.upload.UploaderIntentService;
import com.vk.api.base.ApiCallback;
import com.vk.attachpicker.events.AttachListener;
import com.vk.core.util.AppContextHolder;
import com.vk.dto.stories.model.GetStoriesResponse;
import com.vk.dto.stories.model.StoriesContainer;
import com.vk.dto.stories.model.StoryUploadParams;
import com.vk.im.api.exceptions.VKApiExecutionException;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Stories are loaded from the server and kept for the next start, and a new photo story is shown
 * as pending in the user's container while its upload runs, then published on the server.
 */
public class StoriesControllerTest extends ApiServerTest {

    @Test
    public void loadStoriesKeepsTheServersStoriesAndTellsTheListeners() throws Exception {
        signIn(1);
        final List<Object> posted = new ArrayList<>();
        AttachListener<ArrayList<StoriesContainer>> listener = (type, hash, value) -> posted.add(value);
        // The listener is registered on event 101 before loading so it catches the post.
        StoriesController.getEventBus().register(101, listener);
        final GetStoriesResponse[] result = {null};
        StoriesController.loadStories(2, RuntimeEnvironment.getApplication(), new ApiCallback<GetStoriesResponse>() {
            @Override
            public void onSuccess(GetStoriesResponse response) {
                // The callback only records the response, so the await below can tell when loading
                // has finished.
                result[0] = response;
            }

            @Override
            public void onError(VKApiExecutionException error) {
            }
        });
        await(() -> result[0] != null);
        // Unregistering before the checks stops later posts from being counted and keeps the
        // listener out of other tests.
        StoriesController.getEventBus().unregister(listener);

        // The listeners get the containers with the user's own (here empty) one put first.
        assertEquals(1, posted.size());
        ArrayList<StoriesContainer> containers = (ArrayList<StoriesContainer>) posted.get(0);
        assertTrue(containers.get(0).isOwnerCurrentUser());
        // The cache holds one container fewer than was posted, because the user's own container
        // put at the front is not stored.
        assertEquals(containers.size() - 1, StoriesController.loadCachedStories().containers.size());
        assertFalse(StoriesController.loadCachedStories().containers.isEmpty());
    }

    @Test
    public void aPhotoStoryIsPendingWhileItUploadsAndThenPublished() throws Exception {
        signIn(1);
        // The JPEG must exist on disk before the upload reads it.
        File photo = new File(AppContextHolder.context.getCacheDir(), "story.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        final List<Object> done = new ArrayList<>();
        AttachListener<Object> listener = (type, hash, value) -> done.add(value);
        // Event 102 fires when the upload finishes, and the awaited value is whatever it posts.
        StoriesController.getEventBus().register(102, listener);
        // The server count is taken before the upload so the test can show it grows by exactly
        // one.
        int before = storiesOfUser1();

        StoriesController.uploadPhotoStory(photo, new StoryUploadParams());
        ArrayList<StoriesContainer> pending = StoriesController.fillContainers(null, 1);
        assertTrue(pending.get(0).getOwner().isCurrentUser());
        // The pending story is marked local and placed first in the current user's container.
        assertTrue(pending.get(0).stories.get(0).isLocal);

        // The upload is handed over as a started service, which Robolectric only records. The test
        // builds the service from that intent and runs its command itself.
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(UploaderIntentService.class, start).create().startCommand(0, 1);
        await(() -> !done.isEmpty());
        StoriesController.getEventBus().unregister(listener);

        assertEquals(before + 1, storiesOfUser1());
        // Once the upload is done, the local story is no longer in the user's container.
        assertTrue(StoriesController.fillContainers(null, 1).get(0).stories.isEmpty());
    }

    /**
     * Adds up the stories in every container that GetStories(1) returns.
     */
    private static int storiesOfUser1() throws Exception {
        int count = 0;
        for (StoriesContainer container : ((GetStoriesResponse) new GetStories(1).executeBlocking()).containers) count += container.stories.size();
        return count;
    }

    /**
     * Polls up to 200 times, idling the main looper and sleeping 25 ms on each pass.
     */
    private static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue(condition.call());
    }
}
