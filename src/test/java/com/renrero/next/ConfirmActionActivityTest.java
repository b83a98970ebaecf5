/*
 * answer() signs in, opens ConfirmActionActivity with a hash and prompt text, and taps one dialog
 * button. It then waits until the server's store has recorded a result for that hash. The test
 * answers two different hashes, one positive and one negative, and reads back what the server
 * stored for each.
 */
package com.renrero.next;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.app.AlertDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The confirm-action prompt sends the user's answer for the action's hash to the server, then closes.
 */
public class ConfirmActionActivityTest extends ApiServerTest {

    /**
     * Signs in on each call so each answer is sent with an account.
     */
    private void answer(String hash, int button) throws InterruptedException {
        signIn(1);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConfirmActionActivity.class)
                .putExtra("hash", hash).putExtra("confirm_text", "Link this device?");
        ConfirmActionActivity activity = Robolectric.buildActivity(ConfirmActionActivity.class, intent).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(button).performClick();
        // Runs the click's handler, which finishes the activity before the request completes.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        // validatedAction stays null until the server records the answer; polls for about 5 s in
        // 20 ms steps.
        for (int i = 0; i < 250 && server.store().validatedAction(hash) == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void confirmingAndDecliningReachTheServer() throws Exception {
        answer("h1", DialogInterface.BUTTON_POSITIVE);
        assertEquals(Boolean.TRUE, server.store().validatedAction("h1"));
        // A second hash keeps the first answer's record from satisfying this check.
        answer("h2", DialogInterface.BUTTON_NEGATIVE);
        assertEquals(Boolean.FALSE, server.store().validatedAction("h2"));
    }
}
