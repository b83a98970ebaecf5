/*
 * Starts PostPhotoActivity with option 0 for signed-in user 1 and takes the picker request that it
 * launches during setup. It answers that request with one file Uri, in a Bundle under
 * result_files, nested in the result intent under result_attachments. The posting fragment that
 * then fills android.R.id.content is checked through its presenter's attachment list. The second
 * test repeats this, opens a second picker from the attach button's dialog and cancels it,
 * expecting the screen still open and the photo still attached.
 */
package com.renrero.next;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.vk.attachpicker.PhotoVideoAttachActivity;
import com.vk.newsfeed.posting.PostingFragment;
import com.renrero.next.attachments.PendingPhotoAttachment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;

/** A profile's photo button opens the photo picker, and the picked photo waits in a new post on the user's wall. */
public class PostPhotoActivityTest extends ApiServerTest {

    @Test
    public void thePickedPhotoIsAttachedToANewPost() {
        signIn(1);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PostPhotoActivity.class).putExtra("option", 0);
        PostPhotoActivity activity = Robolectric.buildActivity(PostPhotoActivity.class, intent).setup().get();

        // The picker is started for a result during setup, so its request is already queued on the
        // shadow when the test reads it.
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PhotoVideoAttachActivity.class.getName(), picker.intent.getComponent().getClassName());
        ArrayList<Uri> files = new ArrayList<>();
        files.add(Uri.parse("file:///sdcard/photo.jpg"));
        Bundle result = new Bundle();
        result.putParcelableArrayList("result_files", files);
        // receiveResult finds the request code for the stored intent and calls onActivityResult
        // with this code and data, as if the picker had returned.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra("result_attachments", result));

        // The posting screen is a fragment placed in the activity's content view, not a separate
        // activity.
        Fragment posting = activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        assertEquals(1, ((PostingFragment) posting).getPostingPresenter().getAttachments().size());
        // The picked local file must show up as a PendingPhotoAttachment.
        assertTrue(((PostingFragment) posting).getPostingPresenter().getAttachments().get(0) instanceof PendingPhotoAttachment);
    }

    @Test
    public void leavingTheMusicPickerKeepsThePostWithItsPhoto() {
        signIn(1);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PostPhotoActivity.class).putExtra("option", 0);
        PostPhotoActivity activity = Robolectric.buildActivity(PostPhotoActivity.class, intent).setup().get();
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        ArrayList<Uri> files = new ArrayList<>();
        files.add(Uri.parse("file:///sdcard/photo.jpg"));
        Bundle result = new Bundle();
        result.putParcelableArrayList("result_files", files);
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra("result_attachments", result));

        // The attach button opens a list dialog. Its item 1 starts another activity for a result
        // (the music picker, per the test's name).
        activity.findViewById(R.id.posting_attach_button).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowActivity.IntentForResult music = shadowOf(activity).getNextStartedActivityForResult();
        // A cancelled result with null data must neither finish the activity nor drop the
        // attachment already in the post.
        shadowOf(activity).receiveResult(music.intent, Activity.RESULT_CANCELED, null);
        assertFalse(activity.isFinishing());
        assertEquals(1, ((PostingFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content)).getPostingPresenter().getAttachments().size());
    }
}
