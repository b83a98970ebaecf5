/*
 * Shows an ActionUserNotificationView for a banner parsed from JSON and checks its button text. It
 * then taps close twice and expects the hide callback to have run only once. The first close is
 * awaited with TrackActionsModelTest.await; after the second, the test sleeps and drains the main
 * looper so that a late second callback would still be counted.
 */
package com.vk.common.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import com.renrero.next.ApiServerTest;
import com.renrero.next.R;
import com.renrero.next.data.UserNotification;
import com.vk.music.model.TrackActionsModelTest;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/** A banner of the user's: shown with its texts; closing it hides it on the server, once. */
public class ActionUserNotificationViewTest extends ApiServerTest {

    @Test
    public void closingHidesTheBannerOnTheServer() throws Exception {
        signIn(1);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ActionUserNotificationView view = new ActionUserNotificationView(activity);
        activity.setContentView(view);
        List<UserNotification> hidden = new ArrayList<>();
        view.setOnHideCallback(n -> {
            hidden.add(n);
            return null;
        });
        view.setNotification(new UserNotification(new JSONObject("{\"id\":1,\"title\":\"Music offline\",\"button_text\":\"Learn more\"}")));
        assertEquals("Learn more", ((TextView) view.findViewById(R.id.notification_action_btn)).getText().toString());

        view.findViewById(R.id.iv_close).performClick();
        TrackActionsModelTest.await(() -> hidden.size() == 1);

        // A second close after the banner is hidden must not hide it again. The 500 ms sleep plus
        // a looper idle give any second call time to arrive.
        view.findViewById(R.id.iv_close).performClick();
        Thread.sleep(500);
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(1, hidden.size());
    }
}
