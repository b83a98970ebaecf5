package com.vk.photogallery;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.renrero.next.R;
import com.vk.mediastore.MediaStoreEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.preferredItemSize, "120dp").addAttribute(R.attr.mediaType, "222").build();
        PhotoGalleryView gallery = new PhotoGalleryView(activity, attrs);
        gallery.onFinishInflate();
        activity.setContentView(gallery);
        for (int i = 0; i < 100 && gallery.getRecycler().getAdapter().getItemCount() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, gallery.getRecycler().getAdapter().getItemCount());

        check(gallery, 1);
        check(gallery, 0);
        assertEquals("[/sdcard/Pictures/2.png, /sdcard/DCIM/1.jpg]", paths(gallery.getSelection()));
        check(gallery, 1);
        assertEquals("[/sdcard/DCIM/1.jpg]", paths(gallery.getSelection()));
    }

    private static void check(PhotoGalleryView gallery, int position) {
        RecyclerView.ViewHolder holder = gallery.getRecycler().findViewHolderForAdapterPosition(position);
        ((GalleryAdapter.ItemViewHolder) holder).getSelector().performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static String paths(List<MediaStoreEntry> entries) {
        List<String> paths = new ArrayList<>();
        for (MediaStoreEntry e : entries) paths.add(e.path.getPath());
        return paths.toString();
    }
}
