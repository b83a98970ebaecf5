/*
 * Opens a GifViewer on a document owned by user 1 while signed in as user 2, so the gif belongs to
 * someone else. The first test waits for the image to appear and for GifCache to hold an entry for
 * the document. It then taps add and waits for a toast, idling the main looper each round so
 * posted results arrive. The second test taps share and reads the Intent it starts.
 */
package com.renrero.next.gifs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.renrero.next.ApiServerTest;
import com.renrero.next.R;
import com.renrero.next.RepostActivity;
import com.renrero.next.api.Document;
import com.renrero.next.cache.GifCache;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** A gif opens in the viewer, which downloads it into the gif cache; "add" saves another's gif among one's documents. */
public class GifViewerTest extends ApiServerTest {

    @Test
    public void loadsTheGifAndAddsItToOnesDocuments() throws InterruptedException {
        signIn(2);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Document doc = new Document();
        doc.ownerId = 1;
        doc.id = 1;
        // The URL points at the host of the server the test runs, so the viewer downloads from it.
        doc.url = "http://" + server.host() + "/img/doc1.png";
        GifViewer viewer = GifViewer.create(activity, doc, null);
        // Up to 800 rounds of 25 ms, about 20 seconds, sleeping before each idle.
        for (int i = 0; i < 800 && viewer.clippingImage.getDrawable() == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(viewer.clippingImage.getDrawable());
        // The cache must hold an entry under the key built from owner 1 and document 1.
        assertNotNull(GifCache.getInstance().get(GifCache.getKey(1, 1, null, false)));

        viewer.rootLayout.findViewById(R.id.add).performClick();
        // Waits the same way for the add request's toast.
        for (int i = 0; i < 800 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The toast must be the success text, and the add button is no longer clickable
        // afterwards.
        assertEquals(activity.getString(R.string.gif_add_success), ShadowToast.getTextOfLatestToast());
        assertFalse(viewer.rootLayout.findViewById(R.id.add).isClickable());
    }

    @Test
    public void sharesTheGifThroughTheRepostScreen() {
        signIn(2);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Document doc = new Document();
        doc.ownerId = 1;
        doc.id = 1;
        doc.url = "http://" + server.host() + "/img/doc1.png";
        GifViewer viewer = GifViewer.create(activity, doc, null);
        viewer.rootLayout.findViewById(R.id.share).performClick();
        // Robolectric records the started Intent instead of launching it; its component must be
        // RepostActivity.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(RepostActivity.class.getName(), started.getComponent().getClassName());
        // The first attachment's string form is doc1_1, built from owner 1 and document 1.
        assertEquals("doc1_1", started.getParcelableArrayExtra("attachments")[0].toString());
    }
}
