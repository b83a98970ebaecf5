/*
 * Builds RepostActivity from an intent carrying a Parcelable array of attachments. It checks that
 * the activity opens MainActivity for a result with request code 102 and the picker flag set, and
 * that it finishes when that result comes back cancelled. Started with an empty array, it finishes
 * during setup without asking anything.
 */
package com.renrero.next;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;

import com.renrero.next.attachments.NoteAttachment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * Sharing attachments first asks for a dialog to send them to; with nothing to share, or when the
 * picker is left, the screen just closes.
 */
public class RepostActivityTest extends ApiServerTest {

    /**
     * The varargs array goes in whole under "attachments". start() with no arguments therefore
     * puts an empty array.
     */
    private static RepostActivity start(Parcelable... attachments) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RepostActivity.class)
                .putExtra("attachments", attachments);
        return Robolectric.buildActivity(RepostActivity.class, intent).setup().get();
    }

    @Test
    public void asksForADialogAndClosesWhenThePickerIsLeft() {
        signIn(1);
        RepostActivity activity = start(new NoteAttachment("Shopping list", 12, 3));
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(102, picker.requestCode);
        assertEquals(MainActivity.class.getName(), picker.intent.getComponent().getClassName());
        // The args bundle's picker flag asks MainActivity to act as a dialog chooser rather than
        // the normal start.
        assertTrue(picker.intent.getBundleExtra("args").getBoolean("picker"));

        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_CANCELED, null);
        assertTrue(activity.isFinishing());

        // With nothing to share, the activity finishes during setup.
        assertTrue(start().isFinishing());
    }
}
