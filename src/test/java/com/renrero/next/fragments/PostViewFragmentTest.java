/*
 * Opens PostViewFragment through PostViewBuilder in bare activities, for posts, a video and a
 * tagged photo, with user 1 signed in against the test server. The tests drive the post row, the
 * comment rows and the write bar. Data is prepared and checked through API requests such as
 * WallGet, WallCreateComment and WallGetComments run with executeBlocking, so each screen action
 * is checked both on screen and on the server. waitFor and idle poll the main looper in 25 ms
 * steps for up to about 5 s. waitFor also lays the list out at 480×2000 so rows exist for
 * findViewHolderForAdapterPosition. In the list, position 0 is the post and later positions are
 * comments.
 */
package com.renrero.next.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.renrero.next.ApiServerTest;
import com.renrero.next.NewsComment;
import com.renrero.next.R;
import com.renrero.next.api.photos.GetTaggedPhotosRequest;
import com.renrero.next.api.wall.WallCreateComment;
import com.renrero.next.api.wall.WallGet;
import com.renrero.next.api.wall.WallEdit;
import com.renrero.next.api.wall.WallGetComments;
import com.renrero.next.attachments.PendingPhotoAttachment;
import com.renrero.next.attachments.PhotoAttachment;
import com.renrero.next.attachments.PostAttachment;
import com.renrero.next.upload.UploaderIntentService;
import com.renrero.next.api.video.VideoApi;
import com.vk.api.comment.CommentCreateRequest;
import com.vk.dto.common.VideoFile;
import com.vk.dto.newsfeed.entries.Post;
import com.vk.dto.photo.TaggedPhoto;
import com.vk.sharing.SharingActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** The post screen shows a post and its comments from the server; its like counter likes the post there and its write bar comments. */
public class PostViewFragmentTest extends ApiServerTest {

    @Test
    public void showsThePostWithItsCommentsLikesAndCommentsIt() throws Exception {
        signIn(1);
        // Takes the first post on user 2's wall and comments on it before the screen opens, so the
        // list must show the post and one comment.
        Post post = (Post) new WallGet(2, 0, 20, null, null).executeBlocking().get(0);
        WallCreateComment.create(post, "Beautiful", 0, null, 0, "wall").executeBlocking();
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        PostViewFragment fragment = (PostViewFragment) new PostViewFragment.PostViewBuilder(post).createFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        RecyclerView list = fragment.getView().findViewById(R.id.list);
        waitFor(list, 2);

        View postRow = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(post.getText(), text(postRow, R.id.text));
        View commentRow = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Anna Petrova", text(commentRow, android.R.id.text1));
        assertEquals("Beautiful", text(commentRow, android.R.id.text2));

        // The like goes to the server; the test waits until WallGet reports the new count.
        postRow.findViewById(R.id.likes).performClick();
        for (int i = 0; i < 200 && likes(post) == 0; i++) idle();
        assertEquals(1, likes(post));
        // One more round lets the screen apply the server's answer before the row is laid out
        // again and read.
        idle();
        list.layout(0, 0, 480, 2000);
        assertEquals("Liked · 1", text(list.findViewHolderForAdapterPosition(0).itemView, R.id.likes));

        ((TextView) fragment.getView().findViewById(R.id.writebar_edit)).setText("Thank you");
        fragment.getView().findViewById(R.id.writebar_send).performClick();
        // The sent comment makes a third item.
        waitFor(list, 3);
        assertEquals("Thank you", text(list.findViewHolderForAdapterPosition(2).itemView, android.R.id.text2));
        assertEquals("", text(fragment.getView(), R.id.writebar_edit));
        // get(1), because the comment added at the start comes first on the server.
        assertEquals("Thank you", new WallGetComments(2, post.getPostId(), 0, 20).executeBlocking().get(1).getText().toString());
    }

    @Test
    public void aPostTheServerLacksShowsTheLoadErrorAndTakesTheLikeBack() throws Exception {
        signIn(1);
        Post post = (Post) new WallGet(2, 0, 20, null, null).executeBlocking().get(0);
        // Post 9999 is not expected on the server, so loading fails with the network error toast
        // while the list still shows the given post.
        post.setPostId(9999);
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        PostViewFragment fragment = (PostViewFragment) new PostViewFragment.PostViewBuilder(post).createFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        for (int i = 0; i < 200 && ShadowToast.getTextOfLatestToast() == null; i++) idle();
        assertEquals(activity.getString(R.string.network_error_description), ShadowToast.getTextOfLatestToast());

        RecyclerView list = fragment.getView().findViewById(R.id.list);
        waitFor(list, 1);
        // The like shows at once on the local post, then is taken back when the server call fails,
        // leaving the count at 0.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.likes).performClick();
        assertTrue(post.isLiked());
        for (int i = 0; i < 200 && post.isLiked(); i++) idle();
        assertFalse(post.isLiked());
        assertEquals(0, post.getLikesCount());
    }

    @Test
    public void aCommentWithAPhotoWaitsForTheUploadThenGoesWithTheUploadedPhoto() throws Exception {
        signIn(1);
        Post post = (Post) new WallGet(2, 0, 20, null, null).executeBlocking().get(0);
        PostViewFragment fragment = open(new PostViewFragment.PostViewBuilder(post));
        // A 3000-byte temporary file is used as the photo to upload.
        File file = File.createTempFile("photo", ".jpg");
        Files.write(file.toPath(), new byte[3000]);
        fragment.inputView.addAttachment(new PendingPhotoAttachment(Uri.fromFile(file).toString()));
        ((TextView) fragment.getView().findViewById(R.id.writebar_edit)).setText("Look");
        fragment.getView().findViewById(R.id.writebar_send).performClick();
        // Robolectric only records started services, so the captured intent is used to create the
        // upload service and deliver one start command with start id 1.
        Robolectric.buildService(UploaderIntentService.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create().startCommand(0, 1);

        waitFor(fragment.getView().findViewById(R.id.list), 2);
        // The sent comment must come first on the server and carry the uploaded photo, owned by
        // user 1, as its attachment.
        NewsComment sent = new WallGetComments(2, post.getPostId(), 0, 20).executeBlocking().get(0);
        assertEquals("Look", sent.getText().toString());
        assertEquals(1, ((PhotoAttachment) sent.attachments.get(0)).ownerId);
    }

    @Test
    public void aPhotoThatFailsToUploadShowsTheErrorAndSendsNothing() throws Exception {
        signIn(1);
        Post post = (Post) new WallGet(2, 0, 20, null, null).executeBlocking().get(0);
        PostViewFragment fragment = open(new PostViewFragment.PostViewBuilder(post));
        // A file that does not exist makes the upload fail, and the comment must then not reach
        // the server.
        fragment.inputView.addAttachment(new PendingPhotoAttachment(Uri.fromFile(new File("/nonexistent.jpg")).toString()));
        fragment.getView().findViewById(R.id.writebar_send).performClick();
        Robolectric.buildService(UploaderIntentService.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create().startCommand(0, 1);

        for (int i = 0; i < 200 && ShadowToast.getTextOfLatestToast() == null; i++) idle();
        assertEquals(fragment.getString(R.string.error), ShadowToast.getTextOfLatestToast());
        assertEquals(0, new WallGetComments(2, post.getPostId(), 0, 20).executeBlocking().size());
    }

    @Test
    public void pullingDownShowsThePostAsTheServerHasItNow() throws Exception {
        signIn(1);
        Post post = (Post) new WallGet(1, 0, 20, null, null).executeBlocking().get(0);
        PostViewFragment fragment = open(new PostViewFragment.PostViewBuilder(post));
        RecyclerView list = fragment.getView().findViewById(R.id.list);
        waitFor(list, 1);
        // The post is changed on the server after the screen has shown it, so only a refresh can
        // bring the new text.
        new WallEdit(post.getPostId(), 1, "Hello again", null).executeBlocking();

        fragment.onRefresh();
        // onRefresh is called directly, as a pull would. The post object passed to the builder is
        // updated in place, which this loop waits for.
        for (int i = 0; i < 200 && !"Hello again".equals(post.getText()); i++) idle();
        waitFor(list, 1);
        assertEquals("Hello again", text(list.findViewHolderForAdapterPosition(0).itemView, R.id.text));
    }

    @Test
    public void opensScrolledToTheCommentItNames() throws Exception {
        signIn(1);
        Post post = (Post) new WallGet(2, 0, 20, null, null).executeBlocking().get(0);
        int last = 0;
        // create returns the new comment's id; the last of the 60, "Comment 59", is the one the
        // screen opens at.
        for (int i = 0; i < 60; i++) last = WallCreateComment.create(post, "Comment " + i, 0, null, 0, null).executeBlocking();
        PostViewFragment fragment = open(new PostViewFragment.PostViewBuilder(post).setCommentId(last));
        RecyclerView list = fragment.getView().findViewById(R.id.list);
        // The post plus all 60 comments must load, which puts "Comment 59" at position 60.
        waitFor(list, 61);
        assertEquals("Comment 59", text(list.findViewHolderForAdapterPosition(60).itemView, android.R.id.text2));
    }

    @Test
    public void aDeletedCommentShowsAsDeletedAndLeavesThePostsCount() throws Exception {
        signIn(1);
        Post post = (Post) new WallGet(1, 0, 20, null, null).executeBlocking().get(0);
        int id = WallCreateComment.create(post, "Oops", 0, null, 0, null).executeBlocking();
        // Read again so the post's comments count includes the new comment.
        post = (Post) new WallGet(1, 0, 20, null, null).executeBlocking().get(0);
        PostViewFragment fragment = open(new PostViewFragment.PostViewBuilder(post));
        RecyclerView list = fragment.getView().findViewById(R.id.list);
        waitFor(list, 2);
        int count = post.getCommentsCount();

        // deleteComment is called directly. The post's count must fall by one while the row stays,
        // showing the deleted text, and the server must have no comments left.
        fragment.deleteComment(id);
        for (int i = 0; i < 200 && post.getCommentsCount() == count; i++) idle();
        assertEquals(count - 1, post.getCommentsCount());
        list.layout(0, 0, 480, 2000);
        assertEquals(fragment.getString(R.string.live_comment_deleted), text(list.findViewHolderForAdapterPosition(1).itemView, android.R.id.text2));
        assertEquals(0, new WallGetComments(1, post.getPostId(), 0, 20).executeBlocking().size());
    }

    @Test
    public void anEditedCommentIsSentFromTheBarAsTheCommentsNewText() throws Exception {
        signIn(1);
        Post post = (Post) new WallGet(1, 0, 20, null, null).executeBlocking().get(0);
        WallCreateComment.create(post, "Helo", 0, null, 0, null).executeBlocking();
        PostViewFragment fragment = open(new PostViewFragment.PostViewBuilder(post));
        RecyclerView list = fragment.getView().findViewById(R.id.list);
        waitFor(list, 2);

        // The comment is item 0 of commentsAdapter but position 1 in the list, after the post row.
        fragment.editComment((NewsComment) fragment.commentsAdapter.getItem(0));
        TextView bar = fragment.getView().findViewById(R.id.writebar_edit);
        assertEquals("Helo", bar.getText().toString());
        bar.setText("Hello");
        fragment.getView().findViewById(R.id.writebar_send).performClick();
        // The bar is cleared once the edit has been sent, which this waits for.
        for (int i = 0; i < 200 && bar.length() > 0; i++) idle();
        list.layout(0, 0, 480, 2000);
        assertEquals("Hello", text(list.findViewHolderForAdapterPosition(1).itemView, android.R.id.text2));
        assertEquals("Hello", new WallGetComments(1, post.getPostId(), 0, 20).executeBlocking().get(0).getText().toString());
    }

    @Test
    public void aVideosPageShowsTheVideosCommentsAndSendsOne() throws Exception {
        signIn(1);
        VideoFile video = VideoApi.getUserVideos(2, 0, 20).executeBlocking().get(0);
        // A comment is added to the video before the screen opens; with the one sent below, the
        // server must hold two.
        CommentCreateRequest.CommentFactory.create("video_comment", video.ownerId, video.videoId, "Nice video", 0).executeBlocking();
        PostViewFragment fragment = open(new PostViewFragment.PostViewBuilder(video));
        RecyclerView list = fragment.getView().findViewById(R.id.list);
        waitFor(list, 2);
        assertEquals("Nice video", text(list.findViewHolderForAdapterPosition(1).itemView, android.R.id.text2));

        ((TextView) fragment.getView().findViewById(R.id.writebar_edit)).setText("Thanks");
        fragment.getView().findViewById(R.id.writebar_send).performClick();
        waitFor(list, 3);
        assertEquals("Thanks", text(list.findViewHolderForAdapterPosition(2).itemView, android.R.id.text2));
        assertEquals(2, ((java.util.List<?>) new com.renrero.next.api.video.GetVideoComments(video.videoId, video.ownerId, true, 0, 0, 100).executeBlocking()).size());
    }

    @Test
    public void aTaggedPhotosPageShowsThePhotoAndTakesTaps() throws Exception {
        signIn(1);
        TaggedPhoto photo = new GetTaggedPhotosRequest(0, 20).executeBlocking().photos.get(0);
        PostViewFragment fragment = open(new PostViewFragment.PostViewBuilder(photo).setTagId(photo.tagId));
        RecyclerView list = fragment.getView().findViewById(R.id.list);
        waitFor(list, 1);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        // The photo's row is the only item, with no comments, and the refresh indicator must be
        // off once it has loaded.
        assertEquals("Comments · 0", text(row, R.id.comments));
        assertFalse(((SwipeRefreshLayout) fragment.getView().findViewById(R.id.refresh_layout)).isRefreshing());

        // After a like and a send on this page, the text must still be in the bar.
        row.findViewById(R.id.likes).performClick();
        ((TextView) fragment.getView().findViewById(R.id.writebar_edit)).setText("Nice");
        fragment.getView().findViewById(R.id.writebar_send).performClick();
        assertEquals("Nice", text(fragment.getView(), R.id.writebar_edit));
    }

    @Test
    public void aTapOnACommentsAuthorOpensTheirProfile() throws Exception {
        signIn(1);
        Post post = (Post) new WallGet(2, 0, 20, null, null).executeBlocking().get(0);
        WallCreateComment.create(post, "Hi", 0, null, 0, null).executeBlocking();
        PostViewFragment fragment = open(new PostViewFragment.PostViewBuilder(post));
        RecyclerView list = fragment.getView().findViewById(R.id.list);
        waitFor(list, 2);

        // Tapping the author's name in the comment row must start a screen whose args bundle
        // carries id 1, the signed-in user who wrote the comment.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(android.R.id.text1).performClick();
        Intent opened = null;
        // getNextStartedActivity takes the intent off the shadow's queue, so the loop keeps the
        // one it finds in opened.
        for (int i = 0; i < 200 && (opened = shadowOf(fragment.getActivity()).getNextStartedActivity()) == null; i++) idle();
        assertEquals(1, opened.getBundleExtra("args").getInt("id"));
    }

    @Test
    public void thePostsShareButtonSharesThePost() throws Exception {
        signIn(1);
        Post post = (Post) new WallGet(2, 0, 20, null, null).executeBlocking().get(0);
        PostViewFragment fragment = open(new PostViewFragment.PostViewBuilder(post));
        RecyclerView list = fragment.getView().findViewById(R.id.list);
        waitFor(list, 1);

        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.share).performClick();
        // The share button must start SharingActivity with the post in a PostAttachment extra.
        Intent sharing = shadowOf(fragment.getActivity()).getNextStartedActivity();
        assertEquals(SharingActivity.class.getName(), sharing.getComponent().getClassName());
        assertEquals(post.getPostId(), ((PostAttachment) sharing.getParcelableExtra("post")).entry.getPostId());
    }

    private static PostViewFragment open(PostViewFragment.PostViewBuilder builder) {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        PostViewFragment fragment = (PostViewFragment) builder.createFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    /**
     * Reads the owner's wall again and returns the like count of the first post there, which must
     * be the post under test.
     */
    private static int likes(Post post) throws Exception {
        return ((Post) new WallGet(post.getOwnerId(), 0, 20, null, null).executeBlocking().get(0)).getLikesCount();
    }

    /**
     * Waits up to about 5 s until the adapter holds at least count items, without asserting. It
     * then measures and lays the list out at 480×2000 so rows get view holders. A list that never
     * fills shows up when the caller reads a row.
     */
    private static void waitFor(RecyclerView list, int count) throws InterruptedException {
        for (int i = 0; i < 200 && list.getAdapter().getItemCount() < count; i++) idle();
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
    }

    /**
     * Sleeping before draining the main looper lets answers from server threads be posted first.
     */
    private static void idle() throws InterruptedException {
        Thread.sleep(25);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
