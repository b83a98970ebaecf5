/*
 * Drives sign-up end to end under Robolectric. The sign-in screen's sign-up button starts
 * SignupActivity for a result, and each step's field is filled and submitted through the next menu
 * item. The result is then handed back to the sign-in screen, which must finish with account 7 as
 * the current user. Steps that wait on the server are polled with waitFor, which runs the main
 * looper between sleeps so background callbacks can land.
 */
package com.renrero.next.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.renrero.next.ApiServerTest;
import com.renrero.next.AuthActivity;
import com.renrero.next.R;
import com.renrero.next.auth.AuthManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.function.BooleanSupplier;

/** Sign-up from the sign-in screen: name, phone, the texted code and a password make an account that is then signed in. */
public class SignupActivityTest extends ApiServerTest {

    /**
     * Checks the condition up to 250 times, 20 ms apart, which gives about 5 seconds, and idles
     * the main looper each round so callbacks posted from background requests run. On timeout it
     * returns without failing, so the assertion that follows it is what reports the failure.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Sets one step's field and presses the toolbar's next item, the same way a user advances a
     * step.
     */
    private static void next(SignupActivity signup, int field, String text) {
        ((EditText) signup.findViewById(field)).setText(text);
        shadowOf(signup).clickMenuItem(R.id.next);
    }

    @Test
    public void signsUpThroughTheStepsAndIsSignedIn() throws Exception {
        AuthActivity auth = Robolectric.buildActivity(AuthActivity.class).setup().get();
        auth.findViewById(R.id.auth_sign_up).performClick();
        Intent started = shadowOf(auth).getNextStartedActivityForResult().intent;
        SignupActivity signup = Robolectric.buildActivity(SignupActivity.class, started).setup().get();

        ((RadioGroup) signup.findViewById(R.id.signup_sex)).check(R.id.signup_sex_male);
        ((EditText) signup.findViewById(R.id.signup_first_name)).setText("Gleb");
        next(signup, R.id.signup_last_name, "Sokolov");
        next(signup, R.id.signup_phone_edit, "+7 900 123-45-67");
        waitFor(() -> signup.findViewById(R.id.signup_code_edit) != null);
        // A wrong code keeps the code step; the texted one leads to the password step.
        next(signup, R.id.signup_code_edit, "1");
        // The wait skips a ProgressDialog, because while the code is being checked the latest
        // dialog can still be the progress one rather than the error alert.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        assertEquals(signup.getString(R.string.signup_code_incorrect), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The store keys sent codes by the phone as digits with a leading plus, so +7 900
        // 123-45-67 is looked up as +79001234567.
        next(signup, R.id.signup_code_edit, server.store().sentCode("+79001234567"));
        waitFor(() -> signup.findViewById(R.id.signup_pass_edit) != null);
        next(signup, R.id.signup_pass_edit, "fresh-pass");
        waitFor(signup::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(signup).getResultCode());

        // Robolectric does not deliver the activity result by itself, so it is passed to the
        // sign-in screen by hand, together with the same intent that started sign-up.
        shadowOf(auth).receiveResult(started, Activity.RESULT_OK, shadowOf(signup).getResultIntent());
        waitFor(auth::isFinishing);
        assertEquals(7, AuthManager.getCurrent().getUserId());
    }
}
