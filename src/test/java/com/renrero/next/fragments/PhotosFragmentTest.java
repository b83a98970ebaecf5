/*
 * Builds PhotosFragment through NavigationBuilder with uid 2 while signed in as user 1, adds it to
 * a bare activity and polls for up to 10 s until its adapter has items. It then checks the single
 * loaded item, its text and the toolbar title.
 */
package com.renrero.next.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;

import com.renrero.next.ApiServerTest;
import com.vk.navigation.NavigationBuilder;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The profile's photos section opens a grid of the owner's photos. */
public class PhotosFragmentTest extends ApiServerTest {

    @Test
    public void showsTheOwnersPhotos() {
        signIn(1);
        Bundle args = new Bundle();
        args.putInt("uid", 2);
        PhotosFragment photos = (PhotosFragment) new NavigationBuilder(PhotosFragment.class, args).createFragment();
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, photos).commitNow();

        long end = System.currentTimeMillis() + 10000;
        // Each round drains the main looper so results posted from background loading reach the
        // adapter. Past 10 s the wait falls through to the count assertion.
        while (photos.getAdapter().getItemCount() == 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertEquals(1, photos.getAdapter().getItemCount());
        // The text is read from the fragment's items list rather than from a view.
        assertEquals("Friends", photos.items.get(0).text);
        assertEquals("Photos", photos.getToolbar().getTitle().toString());
    }
}
