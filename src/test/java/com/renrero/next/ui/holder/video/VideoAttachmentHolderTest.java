/*
 * Posts a wall entry carrying "video2_1" to the test server through ExecuteWallPost, takes the
 * returned Post's first attachment as a VideoAttachment, and binds it in an AttachmentItem to a
 * VideoAttachmentHolder. The holder's view becomes the content of a plain AppCompatActivity and is
 * clicked. The main looper is then idled so the dialog can show, and the latest dialog must be a
 * showing VideoFullscreenDialog.
 */
package com.renrero.next.ui.holder.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.widget.TextView;

import com.renrero.next.ApiServerTest;
import com.renrero.next.R;
import com.renrero.next.attachments.VideoAttachment;
import com.renrero.next.dialog.VideoFullscreenDialog;
import com.vk.api.execute2.ExecuteWallPost;
import com.vk.dto.newsfeed.Owner;
import com.vk.dto.newsfeed.entries.Post;
import com.vk.newsfeed.items.AttachmentItem;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** A tap on the video of a wall post, in its feed row, opens the video full-screen. */
public class VideoAttachmentHolderTest extends ApiServerTest {

    @Test
    public void tapOpensTheFullscreenDialog() throws Exception {
        signIn(1);
        ExecuteWallPost posting = new ExecuteWallPost(new SparseArray<Owner>());
        posting.putParam("message", "Look at this");
        posting.putParam("attachments", "video2_1");
        // executeBlocking runs the request on this thread and returns the created entry, cast to
        // Post.
        Post post = (Post) posting.executeBlocking();
        VideoAttachment attachment = (VideoAttachment) post.getAttachmentList().get(0);

        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // This RecyclerView only serves as the parent passed to the holder's constructor and is
        // never added to the activity.
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        VideoAttachmentHolder holder = new VideoAttachmentHolder(list);
        holder.bindItem(new AttachmentItem(post, post, 51, attachment));
        // Puts the row into the activity's window before the click.
        activity.setContentView(holder.itemView);
        // The title comes from the video the server holds for this attachment.
        assertEquals("Sunset timelapse", ((TextView) holder.itemView.findViewById(R.id.attach_title)).getText().toString());

        holder.itemView.performClick();
        // Runs the work the click posted to the main thread, so the dialog exists before it is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(String.valueOf(dialog), dialog instanceof VideoFullscreenDialog);
        assertTrue(dialog.isShowing());
    }
}
