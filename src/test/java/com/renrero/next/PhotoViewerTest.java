/*
 * Drives PhotoViewer under Robolectric. Each test builds a bare Activity and gives the viewer a
 * photo list, a start index and a PhotoViewerBase whose overrides append to the shared events
 * list. It then advances the main looper so the viewer's posted work runs. The viewer's root is
 * found among all views added to windows (onWindow), not in the activity's own content, because it
 * sits on the window over the activity. Checks read the toolbar title as position/total and the
 * order of the logged callbacks.
 */
package com.renrero.next;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;

import com.vk.dto.common.Image;
import com.vk.dto.common.ImageSize;
import com.vk.dto.photo.Photo;
import com.vk.photoviewer.FrameLayoutWithInterceptTouchEvent;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Photos open full screen over the activity at the tapped one; back closes the viewer, which leaves the window. */
public class PhotoViewerTest extends ApiServerTest {
    /**
     * Ordered log of callback calls. The second test's hasMore also reads it, so hasMore turns
     * false once loadMore has logged "more".
     */
    private final List<String> events = new ArrayList<>();

    /**
     * A Photo whose Image has a single 800x600 size at the given URL, enough for the viewer to
     * page over.
     */
    private static Photo photo(String url) {
        return new Photo(new Image(Arrays.asList(new ImageSize(url, 800, 600))));
    }

    @Test
    public void opensAtThePhotoAndClosesOnBack() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Start index 1 opens at the second of two photos, so the title reads "2/2": the 1-based
        // position over the count.
        new PhotoViewer(activity, Arrays.asList(photo("http://127.0.0.1/a.jpg"), photo("http://127.0.0.1/b.jpg")), 1,
                new PhotoViewer.PhotoViewerBase() {
                    @Override public void onOpen() { events.add("open"); }
                    @Override public void onDismiss() { events.add("dismiss"); }
                }).show();
        // idleFor moves the paused main looper two seconds ahead, so delayed posts from the viewer
        // run before the checks, including the one that calls onOpen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        View root = viewerRoot();
        assertEquals("2/2", ((Toolbar) root.findViewById(R.id.pv_toolbar)).getTitle().toString());

        // A back key-up is sent straight to the viewer root. The test expects onDismiss after
        // onOpen and the root detached from the window.
        root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(Arrays.asList("open", "dismiss"), events);
        assertFalse(root.isAttachedToWindow());
    }

    /** Reaching the last page asks the caller for more while it has more; what it hands back is paged on, the title counting the total. */
    @Test
    public void loadsMoreAtTheLastPage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // One-slot holder, so the anonymous callback built inside the constructor call can reach
        // the viewer once it is assigned.
        PhotoViewer[] viewer = new PhotoViewer[1];
        viewer[0] = new PhotoViewer(activity, new ArrayList<>(Arrays.asList(photo("http://127.0.0.1/a.jpg"), photo("http://127.0.0.1/b.jpg"))), 0,
                new PhotoViewer.PhotoViewerBase() {
                    // loadMore logs "more" and hands one more photo to setPhotos. Because hasMore
                    // is true only while events is empty, more can be asked for just once.
                    @Override public void loadMore() { events.add("more"); viewer[0].setPhotos(Arrays.asList(photo("http://127.0.0.1/c.jpg"))); }
                    @Override public boolean hasMore() { return events.isEmpty(); }
                });
        // The total of 3 sets the title's denominator, which differs from the two photos loaded.
        viewer[0].setTotalCount(3);
        viewer[0].show();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        View root = viewerRoot();
        Toolbar toolbar = root.findViewById(R.id.pv_toolbar);
        com.vk.photoviewer.PhotoViewPager pager = root.findViewById(R.id.pv_view_pager);
        assertEquals(Arrays.asList(), events);

        // Moving to index 1, the last loaded page, calls loadMore at once. So "more" is logged
        // without idling, and the title reads "2/3".
        pager.setCurrentItem(1, false);
        assertEquals(Arrays.asList("more"), events);
        assertEquals("2/3", toolbar.getTitle().toString());
        // Index 2 exists only because setPhotos appended a third photo. Reaching it is the last
        // page again, but hasMore is now false, so nothing more is asked.
        pager.setCurrentItem(2, false);
        assertEquals(2, pager.getCurrentItem());
        assertEquals(Arrays.asList("more"), events);
    }

    /** The viewer's root on the window. */
    public static View viewerRoot() {
        // The viewer's root is the first window view of this layout type.
        return onWindow(FrameLayoutWithInterceptTouchEvent.class);
    }

    /** The view of the type that the app put on the window over its activity. */
    @SuppressWarnings("unchecked")
    public static View onWindow(Class<? extends View> type) {
        try {
            // WindowManagerGlobal is a hidden framework class, so it is reached by reflection. Its
            // mViews field lists every root view added to a window in the process, activity decor
            // views included.
            Object global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null);
            java.lang.reflect.Field f = global.getClass().getDeclaredField("mViews");
            f.setAccessible(true);
            // Returns the first matching view in the order the views were added. The cast is
            // unchecked because the field is read as Object.
            for (View v : (List<View>) f.get(global)) if (type.isInstance(v)) return v;
        } catch (ReflectiveOperationException e) {
            // Reflection failures become test failures instead of a checked exception.
            throw new AssertionError(e);
        }
        // Reached when no added view has the type.
        throw new AssertionError(type.getSimpleName() + " not on the window");
    }
}
