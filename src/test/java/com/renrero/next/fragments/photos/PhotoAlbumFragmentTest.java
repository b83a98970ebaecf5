/*
 * Runs a PhotoAlbumFragment inside a bare Robolectric activity and checks what it shows once its
 * load finishes. Each test builds the fragment from an album with owner 2, id 1 and title Trips.
 * It commits the fragment with commitNow, so the view exists at once, then pumps the main looper
 * until the fragment's dataLoaded flag turns true. The second test calls onRefresh while the first
 * page may still be loading. It keeps pumping afterwards, so a late second response has time to
 * land before the photos are counted.
 */
package com.renrero.next.fragments.photos;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.renrero.next.ApiServerTest;
import com.renrero.next.R;
import com.vk.dto.photo.PhotoAlbum;

import org.junit.Test;
import org.robolectric.Robolectric;

/** An album opens its photos. */
public class PhotoAlbumFragmentTest extends ApiServerTest {

    @Test
    public void showsTheAlbumsPhotos() {
        signIn(1);
        PhotoAlbum album = new PhotoAlbum();
        album.ownerId = 2;
        album.id = 1;
        album.title = "Trips";
        PhotoAlbumFragment fragment = (PhotoAlbumFragment) new PhotoAlbumFragment.PhotoAlbumFragmentBuilder(album).createFragment();
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        // The result arrives through the main looper, so the loop idles it every 20 ms for up to
        // 10 seconds; on timeout the asserts below fail instead of the test hanging.
        long end = System.currentTimeMillis() + 10000;
        while (!fragment.dataLoaded && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt during the wait becomes a test failure rather than being swallowed.
                throw new AssertionError(e);
            }
        }
        // One photo captioned Friends is expected, and the adapter must report the same single
        // item.
        assertEquals(1, fragment.photos.size());
        assertEquals("Friends", fragment.photos.get(0).text);
        assertEquals(1, fragment.adapter.getItemCount());
        // The toolbar title comes from the album handed to the builder, not from the loaded page.
        assertEquals("Trips", ((Toolbar) fragment.getView().findViewById(R.id.toolbar)).getTitle().toString());
    }

    @Test
    public void aRefreshWhileTheFirstPageLoadsShowsEachPhotoOnce() {
        signIn(1);
        PhotoAlbum album = new PhotoAlbum();
        album.ownerId = 2;
        album.id = 1;
        album.title = "Trips";
        PhotoAlbumFragment fragment = (PhotoAlbumFragment) new PhotoAlbumFragment.PhotoAlbumFragmentBuilder(album).createFragment();
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // Refresh fires right after the commit, while the first page request may still be in
        // flight, which is the overlap the test targets.
        fragment.onRefresh();

        waitUntil(() -> fragment.dataLoaded);
        // After dataLoaded first turns true, 50 more rounds of about 20 ms (roughly a second) let
        // any second response be delivered; a size of 1 then shows the two loads did not both
        // append.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertEquals(1, fragment.photos.size());
    }
}
