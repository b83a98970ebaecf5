/*
 * Checks four overlay views of a live page, each built on the application context, given its
 * presenter or listener by hand and driven by direct calls and clicks. These are the error view's
 * retry button, the countdown's cancel, the spectators view's lifecycle forwarding and viewer
 * count text, and a donation field's hint against its validation rule.
 */
package com.renrero.next.live.views;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.Button;

import com.renrero.next.R;
import com.renrero.next.live.LiveEventListener;
import com.renrero.next.live.views.countdown.CountdownPresenter;
import com.renrero.next.live.views.countdown.CountdownView;
import com.renrero.next.live.views.error.ErrorView;
import com.renrero.next.api.models.DonationAlertsField;
import com.renrero.next.live.views.donationalerts.field.DaFieldPresenterImpl;
import com.renrero.next.live.views.donationalerts.field.DaFieldViewImpl;
import android.widget.EditText;
import com.renrero.next.live.views.spectators.SpectatorsContract;
import com.renrero.next.live.views.spectators.SpectatorsInlineView;
import android.graphics.drawable.Drawable;
import android.widget.TextView;
import com.renrero.next.api.models.LiveSpectators;
import com.renrero.next.live.base.LiveStatNew;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LiveOverlaysTest {

    @Test
    public void errorViewRetriesOnlyWithAListener() {
        ErrorView view = new ErrorView(RuntimeEnvironment.getApplication());
        Button retry = view.findViewById(R.id.liveErrorButton);
        // A one-element array lets the lambda count retries, since a captured local must be
        // effectively final.
        int[] retries = {0};
        view.showError("No connection", "Retry", () -> retries[0]++);
        assertEquals(View.VISIBLE, retry.getVisibility());
        retry.performClick();
        assertEquals(1, retries[0]);

        // After release, clicking no longer reaches the earlier listener, so the count stays at 1.
        view.release();
        retry.performClick();
        assertEquals(1, retries[0]);
        // With both the button text and the listener null, the retry button is hidden.
        view.showError("Ended", null, null);
        assertEquals(View.GONE, retry.getVisibility());
    }

    @Test
    public void countdownCancelReachesTheListenerOnlyWhileAttached() {
        CountdownView view = new CountdownView(RuntimeEnvironment.getApplication());
        CountdownPresenter presenter = new CountdownPresenter(view);
        view.setPresenter(presenter);
        List<String> events = new ArrayList<>();
        presenter.attachView(new LiveEventListener() {
            public void onMessage(String message) { }
            public void onConnecting() { }
            public void onConnected() { }
            public void onDisconnected() { events.add("disconnected"); }
        });
        // The cancel control is taken as the view's first child.
        View cancel = view.getChildAt(0);
        cancel.performClick();
        // The cancel reaches the listener as a disconnect, which the event list records.
        assertEquals(1, events.size());

        view.onStart(); // the view detaches its listener here
        cancel.performClick();
        assertEquals(1, events.size());
    }

    @Test
    public void theHostsPauseAndResumeReachTheSpectatorsPresenter() {
        SpectatorsInlineView view = new SpectatorsInlineView(RuntimeEnvironment.getApplication());
        List<String> calls = new ArrayList<>();
        view.setPresenter(new SpectatorsContract.SpectatorsPresenterContract() {
            public void pause() { calls.add("pause"); }
            public void resume() { calls.add("resume"); }
            public void release() { calls.add("release"); }
            public void onTimeChanged(int elapsedSeconds) { }
            public void onViewersChanged(LiveSpectators spectators) { }
            public void setStat(LiveStatNew stat) { }
            public boolean canOpenProfile() { return false; }
            public void openProfile() { }
        });
        view.onPause();
        view.onResume();
        // The three lifecycle calls reach the presenter one to one, in order, as pause, resume and
        // release.
        view.onDestroyView();
        assertEquals("[pause, resume, release]", calls.toString());

        // 12345 viewers are shortened to one decimal with a K, giving 12.3K; 1234 is written in
        // full with a no-break space separating the thousands.
        view.setCurrentViewers(12345);
        assertEquals("12.3K", ((TextView) view.findViewById(R.id.liveSpectatorsViewers)).getText().toString());
        view.setCurrentViewers(1234);
        assertEquals("1\u00A0234", ((TextView) view.findViewById(R.id.liveSpectatorsViewers)).getText().toString());
    }

    @Test
    public void aDonationFieldShowsItsLabelOrItsErrorAsTheInputMatchesItsRule() {
        DonationAlertsField field = new DonationAlertsField("email");
        field.hint = "Your e-mail";
        field.label = "E-mail";
        // The rule wants one @ with no spaces and no further @ on either side of it.
        field.regexValidation = "[^@ ]+@[^@ ]+";
        field.regexValidationError = "Not an e-mail";
        DaFieldViewImpl view = new DaFieldViewImpl(RuntimeEnvironment.getApplication());
        DaFieldPresenterImpl presenter = new DaFieldPresenterImpl(field, view);
        view.setPresenter(presenter);
        // start() shows the hint before any input is typed.
        presenter.start();
        TextView hint = view.findViewById(R.id.daFieldHint);
        EditText input = view.findViewById(R.id.daFieldInput);
        assertEquals("Your e-mail", hint.getText().toString());

        // "anna@" has nothing after the @, so the rule fails and the error replaces the hint.
        input.setText("anna@");
        assertEquals("Not an e-mail", hint.getText().toString());
        input.setText("anna@example.com");
        // A matching input shows the label, not the hint, and is written back into the field's
        // defaultValue.
        assertEquals("E-mail", hint.getText().toString());
        assertEquals("anna@example.com", field.defaultValue);
    }
}
