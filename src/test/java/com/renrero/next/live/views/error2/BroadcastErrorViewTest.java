/*
 * Checks that the error view's retry and cancel buttons work through its presenter and reach the
 * broadcast presenter set on it later. The view and presenter are wired to each other first. A
 * retry click before setBroadcastPresenter must record nothing. After it, one retry click and one
 * cancel click must arrive in that order.
 */
package com.renrero.next.live.views.error2;

import static org.junit.Assert.assertEquals;

import com.renrero.next.R;
import com.renrero.next.live.views.broadcast.BroadcastContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BroadcastErrorViewTest {

    @Test
    public void retryAndCancelReachTheBroadcastOnceItIsSet() {
        List<String> calls = new ArrayList<>();
        BroadcastErrorView view = new BroadcastErrorView(RuntimeEnvironment.getApplication());
        BroadcastErrorPresenter presenter = new BroadcastErrorPresenter(view);
        view.setPresenter(presenter);

        // Without a broadcast the buttons do nothing.
        view.findViewById(R.id.broadcast_error_retry_button).performClick();

        // Only retryBroadcast and cancelBroadcast record calls. The other members return fixed
        // answers, so a stray call to them leaves the list unchanged.
        presenter.setBroadcastPresenter(new BroadcastContract.BroadcastPresenter2() {
            @Override
            public void retryBroadcast() {
                calls.add("retry");
            }

            @Override
            public void cancelBroadcast() {
                calls.add("cancel");
            }

            @Override
            public boolean handleBackPress() {
                return false;
            }

            @Override
            public boolean shouldConfirmClose() {
                return false;
            }

            @Override
            public void finish() {
            }
        });
        view.findViewById(R.id.broadcast_error_retry_button).performClick();
        view.findViewById(R.id.broadcast_error_cancel_button).performClick();
        // Exactly two entries shows that the retry click made before the broadcast presenter was
        // set added nothing.
        assertEquals(List.of("retry", "cancel"), calls);
    }
}
