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
    private final List<String> events = new ArrayList<>();

    private static Photo photo(String url) {
        return new Photo(new Image(Arrays.asList(new ImageSize(url, 800, 600))));
    }

    @Test
    public void opensAtThePhotoAndClosesOnBack() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new PhotoViewer(activity, Arrays.asList(photo("http://127.0.0.1/a.jpg"), photo("http://127.0.0.1/b.jpg")), 1,
                new PhotoViewer.PhotoViewerBase() {
                    @Override public void onOpen() { events.add("open"); }
                    @Override public void onDismiss() { events.add("dismiss"); }
                }).show();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        View root = viewerRoot();
        assertEquals("2/2", ((Toolbar) root.findViewById(R.id.pv_toolbar)).getTitle().toString());

        root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(Arrays.asList("open", "dismiss"), events);
        assertFalse(root.isAttachedToWindow());
    }

    @SuppressWarnings("unchecked")
    private static View viewerRoot() {
        try {
            Object global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null);
            java.lang.reflect.Field f = global.getClass().getDeclaredField("mViews");
            f.setAccessible(true);
            for (View v : (List<View>) f.get(global)) if (v instanceof FrameLayoutWithInterceptTouchEvent) return v;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        throw new AssertionError("viewer not on the window");
    }
}
