/*
 * Each test signs in, attaches a PostingFragment to a bare AppCompatActivity, and then either
 * drives the fragment's views or feeds onActivityResult the way a picker would. It then checks the
 * screen, and reads the wall back through WallGet from the same server. Work that finishes off the
 * main thread is awaited with idle(), polled up to 200 times until the activity finishes, a list
 * fills or a toast appears. The draft test relies on state that outlives an activity: a fragment
 * on a new activity reads what an earlier, paused one left behind.
 */
package com.vk.newsfeed.posting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.renrero.next.ApiServerTest;
import com.renrero.next.R;
import com.vk.im.ui.views.image_zhukov.ZhukovLayout;
import com.vk.lists.RecyclerPaginatedView;
import com.renrero.next.upload.UploaderIntentService;
import com.renrero.next.api.wall.WallGet;
import com.vk.dto.newsfeed.entries.Post;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The posting screen sends what is written to the wall through the server, edits a post in place,
 * keeps a post left unsent as a draft until it is discarded, and shows the server's refusal; a picked
 * picture shows in the attachments' grid as it uploads, and a tap on it opens it in the photo viewer.
 */
public class PostingFragmentTest extends ApiServerTest {

    @Test
    public void postsTheTextToTheOwnWall() throws Exception {
        signIn(1);
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // commitNow attaches the fragment synchronously, so getView() is already non-null on the
        // next lines.
        PostingFragment fragment = (PostingFragment) PostingFragmentBuilder.create().createFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        ((TextView) fragment.getView().findViewById(R.id.posting_edit_text)).setText("Hello, wall");
        fragment.getView().findViewById(R.id.posting_done_button).performClick();
        // Each idle() takes at least 25 ms, so 200 passes wait roughly five seconds for the send
        // to finish and close the activity; the assertion after the loop turns a timeout into a
        // failure.
        for (int i = 0; i < 200 && !activity.isFinishing(); i++) idle();

        assertTrue(activity.isFinishing());
        // The wall is read back from the server rather than the screen, so this checks the post
        // was stored; its first entry is expected to be the one just sent, owned by the signed-in
        // user 1.
        Post post = (Post) new WallGet(1, 0, 20, null, null).executeBlocking().get(0);
        assertEquals("Hello, wall", post.getText());
        assertEquals(1, post.getOwnerId());
    }

    @Test
    public void aCommunityPickedInTheHeaderPostsOnItsWallInItsName() throws Exception {
        signIn(1);
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class).setup();
        PostingFragment fragment = open(controller, PostingFragmentBuilder.create());
        RecyclerView authors = ((RecyclerPaginatedView) fragment.getView().findViewById(R.id.posting_author_recycler_paginated_view)).getRecyclerView();
        // The author list fills from the server; two entries are expected, and the one at adapter
        // position 1 is picked below.
        for (int i = 0; i < 200 && authors.getAdapter().getItemCount() < 2; i++) idle();
        assertEquals(2, authors.getAdapter().getItemCount());

        fragment.getView().findViewById(R.id.posting_sender_layout).performClick();
        idle();
        // RecyclerView creates view holders only for children it has laid out, so without this
        // measure and layout findViewHolderForAdapterPosition would return null.
        authors.measure(0, 0);
        authors.layout(0, 0, 480, 200);
        authors.findViewHolderForAdapterPosition(1).itemView.performClick();
        idle();
        // The header's name switching to the community's shows the pick took effect before
        // anything is typed.
        assertEquals("Cooking Club", ((TextView) fragment.getView().findViewById(R.id.posting_user_name_text)).getText().toString());
        ((TextView) fragment.getView().findViewById(R.id.posting_edit_text)).setText("Soup on Friday");
        fragment.getView().findViewById(R.id.posting_done_button).performClick();
        for (int i = 0; i < 200 && !controller.get().isFinishing(); i++) idle();

        // Wall -1 is the community's; an author id of -1 shows the post went out in the
        // community's name rather than the user's.
        Post post = (Post) new WallGet(-1, 0, 20, null, null).executeBlocking().get(0);
        assertEquals("Soup on Friday", post.getText());
        assertEquals(-1, post.getAuthor().getId());
    }

    @Test
    public void editingAPostSavesItsNewTextInPlace() throws Exception {
        signIn(2);
        // The wall's first post is opened for editing, and the size of the larger listing is taken
        // now, to compare after the save.
        Post post = (Post) new WallGet(2, 0, 20, null, null).executeBlocking().get(0);
        int count = new WallGet(2, 0, 100, null, null).executeBlocking().size();
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class).setup();
        PostingFragment fragment = open(controller, PostingFragmentBuilder.create().editPost(post));
        TextView text = fragment.getView().findViewById(R.id.posting_edit_text);
        // An edit starts with the post's current text already in the field.
        assertEquals(post.getText(), text.getText().toString());

        text.setText("Corrected");
        fragment.getView().findViewById(R.id.posting_done_button).performClick();
        for (int i = 0; i < 200 && !controller.get().isFinishing(); i++) idle();

        assertEquals("Corrected", ((Post) new WallGet(2, 0, 20, null, null).executeBlocking().get(0)).getText());
        // An unchanged size means saving replaced the post in place rather than adding a new one.
        assertEquals(count, new WallGet(2, 0, 100, null, null).executeBlocking().size());
    }

    @Test
    public void aPostLeftUnsentComesBackAsADraftUntilItIsDiscarded() throws Exception {
        signIn(1);
        ActivityController<AppCompatActivity> first = Robolectric.buildActivity(AppCompatActivity.class).setup();
        PostingFragment fragment = open(first, PostingFragmentBuilder.create());
        ((TextView) fragment.getView().findViewById(R.id.posting_edit_text)).setText("Half a thought");
        // Feeding what picked() builds straight into onActivityResult adds one attachment without
        // starting the picker.
        fragment.onActivityResult(101, Activity.RESULT_OK, picked(1));
        // Pausing the first screen, without finishing it, is the step after which a new screen is
        // expected to find the text and the attachment as a draft.
        first.pause();

        ActivityController<AppCompatActivity> second = Robolectric.buildActivity(AppCompatActivity.class).setup();
        PostingFragment reopened = open(second, PostingFragmentBuilder.create());
        assertEquals("Half a thought", text(reopened));
        assertEquals(1, reopened.getPostingPresenter().getAttachments().size());
        // With a draft on screen, back returns true and a confirmation dialog is shown; its
        // positive button discards the draft and closes the screen.
        assertTrue(reopened.onBackPressed());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(second.get().isFinishing());
        second.pause();

        // A third screen opened after the discard starts with no text and no attachments, and back
        // now returns false.
        PostingFragment fresh = open(Robolectric.buildActivity(AppCompatActivity.class).setup(), PostingFragmentBuilder.create());
        assertEquals("", text(fresh));
        assertEquals(0, fresh.getPostingPresenter().getAttachments().size());
        assertFalse(fresh.onBackPressed());
    }

    @Test
    public void picturesPastTheLimitAreLeftOutWithANote() throws Exception {
        signIn(1);
        PostingFragment fragment = open(Robolectric.buildActivity(AppCompatActivity.class).setup(), PostingFragmentBuilder.create());
        // Twelve pictures are offered; the presenter keeps ten and shows a toast naming the limit,
        // so two are left out.
        fragment.onActivityResult(101, Activity.RESULT_OK, picked(12));

        assertEquals(10, fragment.getPostingPresenter().getAttachments().size());
        assertEquals(fragment.getString(R.string.attachments_limit, 10), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPostTheServerRefusesStaysOnTheScreenWithTheError() throws Exception {
        signIn(1);
        // The wall's size before the attempt; the same size afterwards shows nothing was stored.
        int count = new WallGet(1, 0, 100, null, null).executeBlocking().size();
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class).setup();
        PostingFragment fragment = open(controller, PostingFragmentBuilder.create());
        // No text is set before the tap, and the server is expected to refuse the post.
        fragment.getView().findViewById(R.id.posting_done_button).performClick();
        // Waits for any toast, up to about five seconds, as the sign that the server's answer came
        // back.
        for (int i = 0; i < 200 && ShadowToast.getTextOfLatestToast() == null; i++) idle();

        assertNotNull(ShadowToast.getTextOfLatestToast());
        assertFalse(controller.get().isFinishing());
        assertEquals(count, new WallGet(1, 0, 100, null, null).executeBlocking().size());
    }

    @Test
    public void aPickedPictureShowsInTheAttachmentsGridAndStartsUploading() throws Exception {
        signIn(1);
        // A real 40 by 30 PNG is written to disk, so the picked URI points at an actual image
        // file, unlike the paths picked() builds, which are never written.
        File file = File.createTempFile("picked", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        PostingFragment fragment = open(Robolectric.buildActivity(AppCompatActivity.class).setup(), PostingFragmentBuilder.create());
        ArrayList<Uri> files = new ArrayList<>();
        files.add(Uri.fromFile(file));
        Bundle result = new Bundle();
        // These are the same keys picked() uses: a bundle under result_attachments, holding the
        // URI list under result_files.
        result.putParcelableArrayList("result_files", files);
        fragment.onActivityResult(101, Activity.RESULT_OK, new Intent().putExtra("result_attachments", result));

        ZhukovLayout grid = fragment.getView().findViewById(R.id.posting_attachments_zhukov_layout);
        assertEquals(1, grid.getChildCount());
        // The next started service being the uploader shows that attaching the picture started its
        // upload.
        assertEquals(UploaderIntentService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());

        grid.getChildAt(0).performClick();
        // Advances the main looper's clock by two seconds and runs the delayed tasks queued by the
        // tap, so the viewer has been added by the time it is looked up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // With a single picture in the grid, the viewer's toolbar title is expected to read 1/1.
        assertEquals("1/1", ((Toolbar) viewerRoot().findViewById(R.id.pv_toolbar)).getTitle().toString());
    }

    /** The photo viewer's view, which it adds to the window over the activity. */
    @SuppressWarnings("unchecked")
    private static View viewerRoot() throws ReflectiveOperationException {
        // WindowManagerGlobal and its mViews list of root views are not public API, so they are
        // reached by reflection; the viewer's view is searched among the window manager's roots
        // rather than in the activity's hierarchy.
        Object global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null);
        java.lang.reflect.Field views = global.getClass().getDeclaredField("mViews");
        views.setAccessible(true);
        // Returns the first root that holds the viewer's toolbar id; if no root holds it, the test
        // fails.
        for (View v : (List<View>) views.get(global)) if (v.findViewById(R.id.pv_toolbar) != null) return v;
        throw new AssertionError("no photo viewer");
    }

    private static PostingFragment open(ActivityController<AppCompatActivity> controller, PostingFragmentBuilder builder) {
        PostingFragment fragment = (PostingFragment) builder.createFragment();
        // commitNow rather than commit, so the fragment's view exists as soon as this returns.
        controller.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    /** What the attach picker gives back for count pictures. */
    private static Intent picked(int count) {
        ArrayList<Uri> files = new ArrayList<>();
        // Paths are numbered from 0, so a count of 3 gives photo0.jpg to photo2.jpg; nothing is
        // written to them.
        for (int i = 0; i < count; i++) files.add(Uri.parse("file:///sdcard/photo" + i + ".jpg"));
        Bundle result = new Bundle();
        result.putParcelableArrayList("result_files", files);
        return new Intent().putExtra("result_attachments", result);
    }

    private static String text(PostingFragment fragment) {
        return ((TextView) fragment.getView().findViewById(R.id.posting_edit_text)).getText().toString();
    }

    private static void idle() throws InterruptedException {
        // The sleep gives other threads time to make progress and post back; idle then runs
        // everything queued on the main looper. Callers loop on this with their own limit.
        Thread.sleep(25);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
