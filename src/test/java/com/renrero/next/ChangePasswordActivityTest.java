/*
 * Opens ChangePasswordActivity, which shows an AlertDialog during setup. submit() fills its three
 * fields and taps the positive button. The success test compares the account's access token before
 * and after to show the server's new token was stored. The failure test waits for the server's
 * message as a toast and checks the activity is still open.
 */
package com.renrero.next;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.TextView;

import com.renrero.next.auth.AuthManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The password dialog changes the password on the server and keeps the new token; a wrong current password is told and the dialog stays. */
public class ChangePasswordActivityTest extends ApiServerTest {

    /**
     * Kept in a field so the waitUntil lambdas can read the activity built inside submit().
     */
    private ChangePasswordActivity activity;

    private void submit(String oldPassword, String newPassword) {
        activity = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.old_password)).setText(oldPassword);
        ((TextView) dialog.findViewById(R.id.new_password)).setText(newPassword);
        ((TextView) dialog.findViewById(R.id.new_password2)).setText(newPassword);
        // Asserted so a disabled button can't make the click a silent no-op.
        assertTrue(dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void theNewPasswordIsSetAndItsTokenKept() {
        // The token before the change, to compare with the one kept afterwards.
        String oldToken = signIn(1).getAccessToken();
        submit("secret1", "better-secret");
        waitUntil(() -> activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(1, AuthManager.getCurrent().getUid());
        // The server issues a new token with the password; the same uid with a different token
        // means the new token replaced the old.
        assertNotEquals(oldToken, AuthManager.getCurrent().getAccessToken());
        assertEquals("The password has been changed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aWrongCurrentPasswordIsToldAndTheDialogStays() {
        signIn(1);
        submit("not-mine", "better-secret");
        // The failure doesn't finish the activity, so the toast is the only sign the answer
        // arrived.
        waitUntil(() -> "The current password is incorrect".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
    }
}
