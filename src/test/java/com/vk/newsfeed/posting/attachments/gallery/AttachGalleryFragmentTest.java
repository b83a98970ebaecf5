/*
 * The test registers the DevicePictures provider as the media store and opens the attach picker
 * from a live PostingFragment. It then builds the AttachActivity from the very intent the posting
 * screen started for a result. Photos are tapped in the gallery's grid, and the counter confirms
 * and finishes the gallery. The gallery's result intent is handed back to the posting fragment
 * under the same request code, closing the round trip.
 */
package com.vk.newsfeed.posting.attachments.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.renrero.next.ApiServerTest;
import com.renrero.next.R;
import com.vk.attachpicker.AttachActivity;
import com.vk.newsfeed.posting.PostingFragment;
import com.vk.newsfeed.posting.PostingFragmentBuilder;
import com.vk.photogallery.GalleryLoaderTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The posting screen's attach control's Photo opens the device's gallery (its photos from the media store, after the
 * camera buttons); the photos tapped there are attached to the post in the order tapped.
 */
public class AttachGalleryFragmentTest extends ApiServerTest {

    @Test
    public void photosPickedInTheGalleryAreAttachedToThePost() throws Exception {
        signIn(1);
        // Registers DevicePictures under the media store's authority, so the gallery's queries
        // read its pictures.
        Robolectric.setupContentProvider(GalleryLoaderTest.DevicePictures.class, MediaStore.AUTHORITY);
        // The storage permission is granted before the gallery opens, so no grant step is needed
        // during the test.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        PostingFragment posting = (PostingFragment) PostingFragmentBuilder.create().createFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, posting).commitNow();

        posting.getPostingPresenter().showAttachPicker();
        // Item 0 of the picker's dialog is taken as the Photo entry, whose started activity is
        // captured next.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowActivity.IntentForResult opened = shadowOf(host).getNextStartedActivityForResult();
        ActivityController<AttachActivity> gallery = Robolectric.buildActivity(AttachActivity.class, opened.intent).setup();
        RecyclerView grid = gallery.get().findViewById(R.id.attach_gallery_recycler_view);
        // Four items are expected, the camera entry first and then the photos; the loop waits up
        // to about five seconds for them to load.
        for (int i = 0; i < 200 && grid.getAdapter().getItemCount() < 4; i++) idle();
        assertEquals(4, grid.getAdapter().getItemCount());
        idle();
        // Exact 480 by 800 specs give the grid a size, and layout then binds holders for the
        // visible positions looked up next.
        grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 480, 800);

        View third = grid.findViewHolderForAdapterPosition(3).itemView;
        View first = grid.findViewHolderForAdapterPosition(1).itemView;
        // Position 3 is tapped before position 1, and the result lists 3.jpg before 1.jpg, so the
        // order follows the taps rather than the grid positions.
        third.performClick();
        first.performClick();
        TextView counter = gallery.get().findViewById(R.id.attach_gallery_counter_view);
        assertEquals(gallery.get().getString(R.string.attach_gallery_attach, 2), counter.getText().toString());
        // The counter, reading the attach text with a count of 2, acts as the confirm button that
        // finishes the gallery with its result.
        counter.performClick();

        assertTrue(gallery.get().isFinishing());
        Intent result = shadowOf(gallery.get()).getResultIntent();
        assertEquals("[file:///sdcard/DCIM/3.jpg, file:///sdcard/DCIM/1.jpg]",
                result.getBundleExtra("result_attachments").getParcelableArrayList("result_files").toString());
        // The gallery's result goes back under the request code the posting screen used, as the
        // system would deliver it.
        posting.onActivityResult(opened.requestCode, Activity.RESULT_OK, result);
        assertEquals(2, posting.getPostingPresenter().getAttachments().size());
    }

    private static void idle() throws InterruptedException {
        Thread.sleep(25);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
