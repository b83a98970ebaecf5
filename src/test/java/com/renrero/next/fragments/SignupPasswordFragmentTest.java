/*
 * Checks the password step of sign-up: the text after the first colon of the example line carries
 * a single colour span, and pressing the keyboard's done action calls the next listener once and
 * keeps the typed password. It runs against the shared API test server setup from ApiServerTest.
 */
package com.renrero.next.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.app.AppCompatActivity;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.renrero.next.ApiServerTest;
import com.renrero.next.R;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Sign-up's password step: shows an example password in colour and hands the typed password on when done. */
public class SignupPasswordFragmentTest extends ApiServerTest {

    @Test
    public void examplePasswordIsHighlightedAndDoneHandsThePasswordOn() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        SignupPasswordFragment step = new SignupPasswordFragment();
        // A one-element array lets the lambda count calls, because a captured local must be
        // effectively final.
        final int[] done = new int[1];
        step.setNextListener(() -> done[0]++);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, step).commitNow();

        TextView example = step.getView().findViewById(R.id.signup_text_info_2);
        Spanned text = (Spanned) example.getText();
        // The coloured part starts just past the first colon, and if there is no colon, indexOf
        // returns -1 and start becomes 0.
        int start = text.toString().indexOf(':') + 1;
        ForegroundColorSpan[] colour = text.getSpans(start, text.length(), ForegroundColorSpan.class);
        // Exactly one span must cover the example, so the colour is not split into pieces or
        // layered twice.
        assertEquals(1, colour.length);
        assertEquals(start, text.getSpanStart(colour[0]));
        // Checks that the example text after the colon is not empty.
        assertTrue(text.length() > start);

        EditText password = step.getView().findViewById(R.id.signup_pass_edit);
        password.setText("s3cret-pass");
        // The done action fires the listener directly, without a separate button press.
        password.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(1, done[0]);
        assertEquals("s3cret-pass", step.getPassword());
    }
}
