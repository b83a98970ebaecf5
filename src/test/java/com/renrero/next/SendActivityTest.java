/*
 * Shares text to SendActivity the way another app would. It checks that the activity asks
 * MainActivity, in picker mode and for a result, for a dialog, and that it finishes when that
 * result comes back cancelled. A share without text finishes during setup. When the activity is
 * recreated after asking, the new instance restored from saved state must not ask again.
 */
package com.renrero.next;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** A text another app shares first asks for the dialog to send it to; a share with nothing in it just closes. */
public class SendActivityTest extends ApiServerTest {

    /**
     * Resolving the intent through the package manager first checks that the manifest routes a
     * text/plain ACTION_SEND to SendActivity. Passing null leaves the share with no text.
     */
    private static SendActivity share(String text) {
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
        assertEquals(SendActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(intent, 0).activityInfo.name);
        return Robolectric.buildActivity(SendActivity.class, intent).setup().get();
    }

    @Test
    public void asksForADialogForASharedText() {
        signIn(1);
        SendActivity activity = share("see https://example.com");
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MainActivity.class.getName(), picker.intent.getComponent().getClassName());
        assertTrue(picker.intent.getBundleExtra("args").getBoolean("picker"));
        // A cancelled picker with no data ends the share.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_CANCELED, null);
        assertTrue(activity.isFinishing());

        // With no text, nothing is asked and the activity finishes in setup.
        assertTrue(share(null).isFinishing());
    }

    @Test
    public void asksForTheDialogOnlyOnceWhenTheScreenIsRecreated() {
        signIn(1);
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "see https://example.com");
        // The controller is kept so the same activity can be recreated later.
        ActivityController<SendActivity> controller = Robolectric.buildActivity(SendActivity.class, intent).setup();
        assertNotNull(shadowOf(controller.get()).getNextStartedActivityForResult());
        // recreate saves instance state and builds a new SendActivity from it. The new instance's
        // start queue must be empty, so the dialog is asked for only once.
        controller.recreate();
        assertNull(shadowOf(controller.get()).getNextStartedActivityForResult());
    }
}
