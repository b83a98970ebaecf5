/*
 * Opens ConfirmationActivity with a prompt text, answers its dialog once with each button, and
 * checks the outcome. The activity reports through the static fields accepted and confirmed, which
 * live on across both openings in the same test.
 */
package com.renrero.next;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The confirmation asks with the given text; continuing accepts, and either answer closes it.
 */
public class ConfirmationActivityTest extends ApiServerTest {

    private static ConfirmationActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConfirmationActivity.class)
                .putExtra("confirm_text", "Send the code again?");
        return Robolectric.buildActivity(ConfirmationActivity.class, intent).setup().get();
    }

    @Test
    public void continueAcceptsAndCancelDoesNot() {
        ConfirmationActivity activity = open();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        TextView message = dialog.findViewById(android.R.id.message);
        // contains, not equals, so the check holds if the activity adds text around the prompt.
        assertTrue(message.getText().toString().contains("Send the code again?"));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Continuing sets both flags.
        assertTrue(ConfirmationActivity.accepted && ConfirmationActivity.confirmed);
        assertTrue(activity.isFinishing());

        // confirmed is static and still true from the first round, so it is reset to show the
        // cancel sets it again. accepted is left true, so the next assertion shows the negative
        // answer clears it.
        ConfirmationActivity.confirmed = false;
        activity = open();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(ConfirmationActivity.accepted);
        // Cancelling still marks the prompt as answered and closes it.
        assertTrue(ConfirmationActivity.confirmed && activity.isFinishing());
    }
}
