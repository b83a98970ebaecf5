/*
 * Robolectric tests that drive the gallery view over fake media stores. One test checks that the
 * selection follows the order in which pictures are checked and drops a picture when it is checked
 * again. The other opens the viewer from the grid, pages to a picture that was never laid out,
 * closes the viewer, and checks that picture's URL. Both build the view in code from an attribute
 * set, call onFinishInflate by hand, attach it to an activity, and poll the main looper until the
 * adapter holds enough items.
 */
package com.vk.photogallery;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.renrero.next.R;
import com.vk.mediastore.MediaStoreEntry;
import com.vk.photoviewer.PhotoViewer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The gallery grid shows the device's pictures; checking them picks them in the order checked. */
@RunWith(RobolectricTestRunner.class)
public class PhotoGalleryViewTest {

    @Test
    public void checkedPicturesArePickedInTheOrderChecked() throws Exception {
        Robolectric.setupContentProvider(GalleryLoaderTest.DevicePictures.class, MediaStore.AUTHORITY);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Gives the view the same preferred item size and media type it would read from a layout
        // file.
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.preferredItemSize, "120dp").addAttribute(R.attr.mediaType, "222").build();
        PhotoGalleryView gallery = new PhotoGalleryView(activity, attrs);
        // The view is built in code rather than inflated, so onFinishInflate has to be called
        // directly before the view is attached.
        gallery.onFinishInflate();
        activity.setContentView(gallery);
        // Polls at most 100 times, 20 ms apart, until the adapter has any items.
        for (int i = 0; i < 100 && gallery.getRecycler().getAdapter().getItemCount() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // One more idle lets layout run, so view holders exist for the positions checked below.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, gallery.getRecycler().getAdapter().getItemCount());

        // Position 1 holds 2.png and position 0 holds 1.jpg. Checking 1 and then 0 gives [2.png,
        // 1.jpg]; checking 1 again removes 2.png and leaves [1.jpg].
        check(gallery, 1);
        check(gallery, 0);
        assertEquals("[/sdcard/Pictures/2.png, /sdcard/DCIM/1.jpg]", paths(gallery.getSelection()));
        check(gallery, 1);
        assertEquals("[/sdcard/DCIM/1.jpg]", paths(gallery.getSelection()));
    }

    /** The device's pictures and one more, oldest, that the media store holds no size for. */
    public static class PicturesWithAnUnsizedOne extends GalleryLoaderTest.DevicePictures {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Reuses the parent's cursor and appends a row to it; the cast holds because the
            // parent builds a MatrixCursor.
            MatrixCursor c = (MatrixCursor) super.query(uri, projection, selection, args, order);
            if (uri.toString().contains("images")) {
                // Filling the row by column name skips any column the projection did not ask for.
                // A date of 500 makes this the oldest picture, so it sorts last at position 3; its
                // width and height are 0.
                c.newRow().add(MediaStore.Images.Media._ID, 4).add(MediaStore.Images.Media.BUCKET_ID, 20)
                        .add(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, "Screenshots").add(MediaStore.Images.Media.DATA, root + "/Pictures/4.png")
                        .add(MediaStore.Images.Media.DATE_TAKEN, 500L).add(MediaStore.Images.Media.ORIENTATION, 0)
                        .add(MediaStore.Images.Media.WIDTH, 0).add(MediaStore.Images.Media.HEIGHT, 0);
            }
            return c;
        }
    }

    @Test
    public void anUnsizedPictureOffTheGridKeepsItsAddressWhenTheViewerClosesOnIt() throws Exception {
        Robolectric.setupContentProvider(PicturesWithAnUnsizedOne.class, MediaStore.AUTHORITY);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.preferredItemSize, "120dp").addAttribute(R.attr.mediaType, "222").build();
        PhotoGalleryView gallery = new PhotoGalleryView(activity, attrs);
        gallery.onFinishInflate();
        // One row of three high: the fourth picture's row is not laid out
        activity.setContentView(gallery, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
        // Waits until the fourth picture has reached the adapter, not merely until the adapter has
        // any items.
        for (int i = 0; i < 100 && gallery.getRecycler().getAdapter().getItemCount() < 4; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
        // This is a precondition for the test: the fourth picture has no view holder because it
        // lies off the grid.
        assertEquals(null, gallery.getRecycler().findViewHolderForAdapterPosition(3));

        ((GalleryAdapter.ItemViewHolder) gallery.getRecycler().findViewHolderForAdapterPosition(2)).getImage().performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        PhotoViewer viewer = gallery.getPhotoViewer();
        // The viewer's pager lives in its own window added through the window manager, so it is
        // found among that manager's views rather than in the gallery's hierarchy.
        for (View root : ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews()) {
            ViewPager pager = root.findViewById(R.id.pv_view_pager);
            // Jumps straight to the unsized picture without smooth scrolling, so the viewer closes
            // while showing an item that has no thumbnail on screen.
            if (pager != null) pager.setCurrentItem(3, false);
        }
        viewer.hide();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        // After closing, the gallery no longer holds a viewer; the local variable keeps the closed
        // viewer so its items can still be read.
        assertEquals(null, gallery.getPhotoViewer());
        assertEquals("file:///sdcard/Pictures/4.png", viewer.getItems().get(3).getUrl());
    }

    /**
     * Clicks the selector of the holder at the given position, then gives the looper a second to
     * run the posted work. The position must be laid out, because a null holder fails on
     * getSelector.
     */
    private static void check(PhotoGalleryView gallery, int position) {
        RecyclerView.ViewHolder holder = gallery.getRecycler().findViewHolderForAdapterPosition(position);
        ((GalleryAdapter.ItemViewHolder) holder).getSelector().performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Reduces each entry to its path string, so the selection can be compared as text in order.
     */
    private static String paths(List<MediaStoreEntry> entries) {
        List<String> paths = new ArrayList<>();
        for (MediaStoreEntry e : entries) paths.add(e.path.getPath());
        return paths.toString();
    }
}
