/*
 * Robolectric test that serves three fixed pictures through a fake media-store provider and checks
 * how the gallery loader groups them. The provider is registered under the media store's
 * authority, so the loader's content queries reach it. The test subscribes to the loader, then
 * pumps the main looper until a state arrives. It renders the last state's albums as name:count
 * and compares the list in its order.
 */
package com.vk.photogallery;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The gallery reads the device's pictures from its media store and groups them into albums, all
 * of them first.
 */
@RunWith(RobolectricTestRunner.class)
public class GalleryLoaderTest {

    /** The device's media store with three pictures in two folders. */
    public static class DevicePictures extends ContentProvider {
        /** The folder the pictures are in: a test that reads them puts files of its own there. */
        public static String root = "/sdcard";

        /**
         * Builds a cursor with exactly the columns the caller asked for, so the loader's
         * projection decides both which columns appear and their order. Selection, arguments and
         * sort order are ignored: rows always come back in the order written below.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(projection);
            // Any URI without "images" in it gets an empty cursor with the same columns, so only
            // image queries see pictures.
            if (!uri.toString().contains("images")) return c;
            // Every row holds eight values in a fixed order: id, bucket id, bucket name, path,
            // date taken, orientation, width, height. Dates run 3000, 2000, 1000, newest first.
            Object[][] rows = {{1, 10, "Camera", root + "/DCIM/1.jpg", 3000L, 0, 800, 600},
                    {2, 20, "Screenshots", root + "/Pictures/2.png", 2000L, 0, 1080, 1920},
                    {3, 10, "Camera", root + "/DCIM/3.jpg", 1000L, 90, 800, 600}};
            for (Object[] row : rows) {
                Object[] values = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    // Each requested column is looked up in the fixed eight-column list to pick
                    // its value; for example, the projection [DATA, _ID] gives row one as [root +
                    // "/DCIM/1.jpg", 1]. A column outside the list yields index -1 and the lookup
                    // throws, so the loader may only ask for these eight.
                    values[i] = row[java.util.Arrays.asList(MediaStore.Images.Media._ID, MediaStore.Images.Media.BUCKET_ID,
                            MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_TAKEN,
                            MediaStore.Images.Media.ORIENTATION, MediaStore.Images.Media.WIDTH, MediaStore.Images.Media.HEIGHT).indexOf(projection[i])];
                }
                c.addRow(values);
            }
            return c;
        }

        /**
         * Only query has behaviour; onCreate reports the provider as ready, and the write and type
         * methods do nothing.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void picturesAreGroupedByFolderAfterTheAllAlbum() throws Exception {
        Robolectric.setupContentProvider(DevicePictures.class, MediaStore.AUTHORITY);
        List<GalleryState> states = new ArrayList<>();
        // Every state the loader emits is collected, so the last one can be inspected below.
        GalleryLoader.INSTANCE.load(222).subscribe(states::add);
        // Waits at most 100 rounds of 20 ms. The sleep gives the background load time to finish,
        // and idling runs whatever it posted to the main thread; the loop stops at the first
        // state.
        for (int i = 0; i < 100 && states.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // If no state arrived, index -1 makes this call throw, so the test fails here.
        GalleryState state = states.get(states.size() - 1);
        List<String> albums = new ArrayList<>();
        for (Album a : state.getAlbums()) albums.add(a.getName() + ":" + a.getEntries().size());
        // All holds the three pictures, Camera (bucket 10) holds pictures 1 and 3, and Screenshots
        // (bucket 20) holds picture 2.
        assertEquals("[All:3, Camera:2, Screenshots:1]", albums.toString());
    }
}
