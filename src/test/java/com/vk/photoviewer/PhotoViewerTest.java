/*
 * Robolectric tests of the photo viewer shown over a plain activity. The callbacks record each
 * shown item's URL and whether dismiss was called, and they format the title as "n of size". The
 * first test checks that only the first picture is reported, that the title follows the pager, and
 * that hide leads to dismiss. The second hides the viewer soon after showing it and still expects
 * dismiss. The viewer's root view is found through the window manager's global view list, read by
 * reflection.
 */
package com.vk.photoviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.request.ImageRequest;
import com.renrero.next.R;
import com.vk.mediastore.MediaStoreEntry;
import com.vk.photogallery.PhotoGalleryEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PhotoViewerTest {
    /**
     * These fields are filled by the callbacks. JUnit creates a new test instance for each test
     * method, so every test starts with an empty list and dismissed false.
     */
    private final List<String> shown = new ArrayList<>();
    private boolean dismissed;

    private PhotoViewer.ViewerCallbacks callbacks(final Activity activity) {
        // Null thumbnail view and bounds give the viewer no source thumbnail to animate from, and
        // a null header adds no header view.
        return new PhotoViewer.ViewerCallbacks() {
            public View getThumbView(int index) { return null; }
            public Rect getThumbBounds() { return null; }
            public void dismiss() { dismissed = true; }
            public View createHeaderView(ViewGroup root) { return null; }
            public int getMenuResId() { return 0xff000000; }
            public int getMenuIdAt(int index) { return 0; }
            public void onItemShown(PhotoViewer.PhotoItem item) { shown.add(item.getUrl()); }
            // Positions are zero-based, so position 0 of 2 reads "1 of 2".
            public String formatTitle(int position, int size) { return (position + 1) + " of " + size; }
            public String formatSubtitle(PhotoViewer.PhotoItem description) { return description.getTitle(); }
            public boolean onMenuItemClick(PhotoViewer.PhotoItem item, int position, MenuItem menuItem) { return false; }
            // Builds the image request straight from the item's URL, with no resizing.
            public ImageRequest buildImageRequest(Context context, String url, PhotoViewer.PhotoItem description) { return ImageRequest.fromUri(url); }
            public WindowManager.LayoutParams getOverlayLayoutParams() {
                // The overlay is added as an ordinary translucent application window with no
                // flags.
                return new WindowManager.LayoutParams(WindowManager.LayoutParams.TYPE_APPLICATION, 0, PixelFormat.TRANSLUCENT);
            }
            public int getTopInset() { return 0; }
            public int getBottomInset() { return 0; }
        };
    }

    private static PhotoGalleryEntry photo(String path) {
        return new PhotoGalleryEntry(MediaStoreEntry.fromImage(path.hashCode(), Uri.parse("file://" + path), 0, 0, 800, 600));
    }

    @Test
    public void opensOverTheActivityPagesAndClosesBack() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Fresco, which the image loader starts in the app, looks for a native library folder
        activity.getApplicationInfo().nativeLibraryDir = System.getProperty("java.io.tmpdir");
        // Fresco has to be initialised before the viewer asks it to load images.
        Fresco.initialize(activity);
        List<PhotoViewer.PhotoItem> items = Arrays.<PhotoViewer.PhotoItem>asList(photo("/sdcard/a.jpg"), photo("/sdcard/b.jpg"));
        PhotoViewer viewer = new PhotoViewer(0, items, activity, callbacks(activity));
        viewer.show();
        // Two seconds of looper time let the viewer finish opening before anything is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        // Only the first item has been reported, because the viewer opened at index 0 and nothing
        // has paged yet.
        assertEquals(Arrays.asList("file:///sdcard/a.jpg"), shown);
        View root = findRoot(activity);
        Toolbar toolbar = root.findViewById(R.id.pv_toolbar);
        assertEquals("1 of 2", toolbar.getTitle().toString());

        PhotoViewPager pager = root.findViewById(R.id.pv_view_pager);
        // Setting the page without smooth scrolling changes it at once, so the title is updated
        // without idling the looper.
        pager.setCurrentItem(1, false);
        assertEquals("2 of 2", toolbar.getTitle().toString());

        // Dismiss has not been called while the viewer is still showing; it comes only after hide
        // and an idle.
        assertFalse(dismissed);
        viewer.hide();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(dismissed);
    }

    @Test
    public void closesRightAfterOpening() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.getApplicationInfo().nativeLibraryDir = System.getProperty("java.io.tmpdir");
        Fresco.initialize(activity);
        PhotoViewer viewer = new PhotoViewer(0, Arrays.<PhotoViewer.PhotoItem>asList(photo("/sdcard/a.jpg")), activity, callbacks(activity));
        viewer.show();
        // Hides after only 400 ms of looper time, against the two seconds the first test waits,
        // and dismiss must still arrive.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        viewer.hide();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(dismissed);
    }

    /**
     * Returns the first window root of the viewer's root type, and fails the test if none is
     * attached.
     */
    private static View findRoot(Activity activity) {
        for (View v : viewsOf()) {
            if (v instanceof FrameLayoutWithInterceptTouchEvent) return v;
        }
        throw new AssertionError("viewer not on the window");
    }

    @SuppressWarnings("unchecked")
    private static List<View> viewsOf() {
        List<View> views = new ArrayList<>();
        try {
            // Reads the mViews list of the WindowManagerGlobal singleton by reflection; it holds
            // every root view added to a window in the process. Any reflection failure becomes a
            // test failure.
            Object global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null);
            java.lang.reflect.Field f = global.getClass().getDeclaredField("mViews");
            f.setAccessible(true);
            views.addAll((List<View>) f.get(global));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return views;
    }
}
