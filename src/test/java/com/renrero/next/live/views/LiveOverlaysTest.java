package com.renrero.next.live.views;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.Button;

import com.renrero.next.R;
import com.renrero.next.live.LiveEventListener;
import com.renrero.next.live.views.countdown.CountdownPresenter;
import com.renrero.next.live.views.countdown.CountdownView;
import com.renrero.next.live.views.error.ErrorView;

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
        int[] retries = {0};
        view.showError("No connection", "Retry", () -> retries[0]++);
        assertEquals(View.VISIBLE, retry.getVisibility());
        retry.performClick();
        assertEquals(1, retries[0]);

        view.release();
        retry.performClick();
        assertEquals(1, retries[0]);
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
        View cancel = view.getChildAt(0);
        cancel.performClick();
        assertEquals(1, events.size());

        view.onStart(); // the view detaches its listener here
        cancel.performClick();
        assertEquals(1, events.size());
    }
}
