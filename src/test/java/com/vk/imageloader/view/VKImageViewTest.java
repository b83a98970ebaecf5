/*
 * Loads an image into a VKImageView placed as an activity's content, once from a URL on the server
 * that ApiServerTest provides and once from a drawable resource, and checks the size the load
 * callback reports. Both tests go through loadedSize, which attaches the view, marks its window
 * visible, starts the load and then pumps the main looper until the callback fires or ten seconds
 * pass.
 */
package com.vk.imageloader.view;

import static org.junit.Assert.assertArrayEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.renrero.next.ApiServerTest;
import com.renrero.next.R;
import com.vk.imageloader.OnLoadCallback;

import java.time.Duration;
import java.util.function.Consumer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@GraphicsMode(GraphicsMode.Mode.NATIVE) // the pipeline decodes into bitmaps it reuses, which only real graphics do
public class VKImageViewTest extends ApiServerTest {

    @Test
    public void loadsTheImageAtAUrlThroughTheAppsPipeline() throws Exception {
        assertArrayEquals(new int[]{64, 64}, loadedSize(view -> view.load("http://" + server.host() + "/img/avatar.png")));
    }

    @Test
    public void loadsADrawableOfTheAppsResources() throws Exception {
        assertArrayEquals(new int[]{24, 24}, loadedSize(view -> view.loadResource(R.drawable.ic_back_24)));
    }

    /**
     * Returns {0, 0} when no callback arrives in time, which makes the size assertions fail.
     */
    private int[] loadedSize(Consumer<VKImageView> load) throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        VKImageView view = new VKImageView(activity);
        activity.setContentView(view);
        // The host's window manager does not tell the window it is shown; the system would.
        ReflectionHelpers.callInstanceMethod(view.getRootView().getViewRootImpl(), "dispatchAppVisibility",
                ClassParameter.from(boolean.class, true));
        // An array rather than local ints, so the anonymous callback can write into it.
        int[] loaded = new int[2];
        view.setOnLoadCallback(new OnLoadCallback() {
            @Override
            public void onLoaded(int width, int height) {
                loaded[0] = width;
                loaded[1] = height;
            }
        });
        load.accept(view);
        long end = System.currentTimeMillis() + 10000;
        // Polls on the width only, so a callback that reports width 0 keeps the loop running until
        // the deadline. Each round runs the main-looper tasks due within 20 ms and also sleeps 20
        // ms of real time, so work on other threads can advance.
        while (loaded[0] == 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        return loaded;
    }
}
