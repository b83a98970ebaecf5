/*
 * Signs in through the real sign-in screen against the server ApiServerTest runs, and checks three
 * outcomes. A good login finishes with RESULT_OK and stores the account, a banned user is sent to
 * a ban screen, and a wrong password shows the server's message. signIn is public static so other
 * tests can reach a signed-in state the way a user would.
 */
package com.renrero.next;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.renrero.next.auth.AuthManager;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AuthActivityTest extends ApiServerTest {

    /** Signs in on the sign-in screen with the login and password, as the user types and taps them. */
    public static AuthActivity signIn(String login, String password) throws InterruptedException {
        AuthActivity activity = Robolectric.buildActivity(AuthActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.auth_login)).setText(login);
        ((EditText) activity.findViewById(R.id.auth_password)).setText(password);
        View button = activity.findViewById(R.id.auth_sign_in);
        button.performClick();
        // Polls up to 250 times with 20 ms sleeps, about 5 s. It stops when the activity finishes
        // or the button is enabled again, which signals a failed answer. The sleep lets the
        // background request run, and idle() delivers its result on the main thread.
        for (int i = 0; i < 250 && !activity.isFinishing() && !button.isEnabled(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return activity;
    }

    @Test
    public void signsInAndKeepsTheAccount() throws Exception {
        AuthActivity activity = signIn("anna@example.com", "secret1");
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(1, AuthManager.getCurrent().getUserId());
        assertTrue(AuthManager.getCurrent().isAuthorized());
    }

    @Test
    public void bannedAccountGetsTheBanScreen() throws Exception {
        // The ban is set before signing in so the server answers the login with it; user 2 is the
        // account behind the boris login.
        server.store().ban(2, "spam");
        AuthActivity activity = signIn("boris@example.com", "secret2");
        Intent started = shadowOf(activity).getNextStartedActivity();
        // The started intent is built into a real activity so its header can be read.
        FragmentWrapperActivity banned = Robolectric.buildActivity(FragmentWrapperActivity.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The header joins the user's first name and the ban reason.
        assertEquals("Boris, spam", ((TextView) banned.findViewById(R.id.header)).getText().toString());
        assertFalse(AuthManager.getCurrent().isAuthorized());
    }

    @Test
    public void wrongPasswordShowsTheServersAnswer() throws Exception {
        AuthActivity activity = signIn("anna@example.com", "wrong");
        // A failed sign-in keeps the screen open so the error can be read.
        assertFalse(activity.isFinishing());
        TextView error = activity.findViewById(R.id.auth_error);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals("Username or password is incorrect", error.getText().toString());
        assertFalse(AuthManager.getCurrent().isAuthorized());
    }
}
