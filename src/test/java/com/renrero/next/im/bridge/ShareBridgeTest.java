/*
 * Shares a video and a text through ShareBridge from a bare activity and inspects the two activity
 * intents this starts.
 */
package com.renrero.next.im.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;

import com.renrero.next.RepostActivity;
import com.renrero.next.attachments.VideoAttachment;
import com.vk.im.engine.models.attaches.AttachVideo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A chat's video goes to the repost screen as a video attachment; a chat's text only to the system's share sheet. */
@RunWith(RobolectricTestRunner.class)
public class ShareBridgeTest {

    @Test
    public void sharesAVideoThroughTheRepostScreenAndATextThroughTheSystem() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // An empty AttachVideo is enough, since only the wrapping is checked and none of the
        // video's fields.
        ShareBridge.INSTANCE.shareVideo(activity, new AttachVideo());
        Intent repost = shadowOf(activity).getNextStartedActivity();
        assertEquals(RepostActivity.class.getName(), repost.getComponent().getClassName());
        // The repost screen receives its attachments as a Parcelable array under the "attachments"
        // key; the first element is the wrapped video.
        Parcelable[] attachments = repost.getParcelableArrayExtra("attachments");
        assertTrue(attachments[0] instanceof VideoAttachment);

        ShareBridge.INSTANCE.shareText(activity, "see you at eight");
        // Text goes out through a chooser, so the actual send intent sits inside it under
        // EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("see you at eight", send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
