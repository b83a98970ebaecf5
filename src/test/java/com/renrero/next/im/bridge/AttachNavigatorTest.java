/*
 * Opens a document and a link through AttachNavigator in a bare Robolectric activity and reads
 * back the view intents it starts.
 */
package com.renrero.next.im.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.vk.im.engine.models.attaches.AttachDoc;
import com.vk.im.engine.models.attaches.AttachLink;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A message's document opens in the device's viewer for its type; a link in its browser.
 */
@RunWith(RobolectricTestRunner.class)
public class AttachNavigatorTest {

    @Test
    public void opensADocumentByItsTypeAndALinkAsItIs() {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final AttachDoc doc = new AttachDoc();
        doc.setTitle("report.pdf");
        doc.setUrl("http://127.0.0.1/doc1");
        // The URL "doc1" has no extension, so the expected type must come from the title:
        // "report.pdf" gives application/pdf.
        AttachNavigator.INSTANCE.openAttachDoc(activity, doc);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("http://127.0.0.1/doc1", opened.getDataString());
        assertEquals("application/pdf", opened.getType());

        final AttachLink link = new AttachLink();
        link.setUrl("http://127.0.0.1/page");
        // With a null second argument the link still opens, and the view intent carries only its
        // URL, with no type.
        AttachNavigator.INSTANCE.openMessageAttach(activity, null, link);
        opened = shadowOf(activity).getNextStartedActivity();
        assertEquals("http://127.0.0.1/page", opened.getDataString());
        assertNull(opened.getType());
    }
}
