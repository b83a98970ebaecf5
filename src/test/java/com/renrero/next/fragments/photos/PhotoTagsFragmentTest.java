/*
 * Checks that the first toolbar action of one's own PhotosFragment leads to a PhotoTagsFragment
 * whose list starts with pending tags. PhotosFragment is built through NavigationBuilder with a
 * uid and a permission flag, and its first menu item is invoked directly. The Intent that action
 * starts is replayed into a FragmentWrapperActivity, whose first fragment is the tags screen. The
 * test then pumps the main looper until that fragment reports dataLoaded.
 */
package com.renrero.next.fragments.photos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.menu.MenuItemImpl;

import com.renrero.next.ApiServerTest;
import com.renrero.next.FragmentWrapperActivity;
import com.renrero.next.fragments.PhotosFragment;
import com.vk.dto.photo.TaggedPhoto;
import com.vk.navigation.NavigationBuilder;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The user's own photos open the photos of the user: the tags waiting for an answer first, then every tagged photo. */
public class PhotoTagsFragmentTest extends ApiServerTest {

    @Test
    public void showsNewTagsBeforeThePhotosOfTheUser() throws InterruptedException {
        signIn(1);
        Bundle args = new Bundle();
        // The uid matches the id passed to signIn, so these are the signed-in user's own photos.
        args.putInt("uid", 1);
        args.putBoolean("can_view_user_photos", true);
        PhotosFragment photos = (PhotosFragment) new NavigationBuilder(PhotosFragment.class, args).createFragment();
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, photos).commitNow();
        ((MenuItemImpl) photos.getToolbar().getMenu().getItem(0)).invoke();
        // Robolectric records the started Intent instead of launching it, so the test takes it
        // here and builds the next screen by hand.
        Intent started = shadowOf(activity).getNextStartedActivity();

        FragmentWrapperActivity screen = Robolectric.buildActivity(FragmentWrapperActivity.class, started).setup().get();
        PhotoTagsFragment tags = (PhotoTagsFragment) screen.getSupportFragmentManager().getFragments().get(0);
        // Up to 300 rounds of 20 ms, about 6 seconds; the assertTrue below turns a timeout into a
        // clear failure.
        for (int i = 0; i < 300 && !tags.dataLoaded; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(tags.dataLoaded);
        // Two entries are expected, and the first must cast to TaggedPhoto, so the pending tag
        // comes before the other photo.
        assertEquals(2, tags.photos.size());
        TaggedPhoto tag = (TaggedPhoto) tags.photos.get(0);
        assertEquals("Friends", tag.text);
        assertEquals(2, tag.placerId);
        // The album reports a size of 1, which is checked apart from the two list entries.
        assertEquals(1, tags.album.size);
    }
}
