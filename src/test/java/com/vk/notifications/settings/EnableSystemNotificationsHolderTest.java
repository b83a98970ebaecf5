/*
 * The holder is built on a FrameLayout parent in a plain Activity and its tune button is clicked.
 * The activity's next started intent is then checked for the per-app notification settings action
 * and this app's package name.
 */
package com.vk.notifications.settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.widget.FrameLayout;

import com.renrero.next.ApiServerTest;
import com.renrero.next.R;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The notification settings' row for notifications turned off in the system opens the system's page for the app. */
public class EnableSystemNotificationsHolderTest extends ApiServerTest {

    @Test
    public void tuneButtonOpensTheSystemsNotificationSettingsOfTheApp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        EnableSystemNotificationsHolder holder = new EnableSystemNotificationsHolder(new FrameLayout(activity));
        holder.itemView.findViewById(R.id.tune_button).performClick();

        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, opened.getAction());
        // The package extra is what points the settings page at this app rather than at the
        // system's general list.
        assertEquals(activity.getPackageName(), opened.getStringExtra(Settings.EXTRA_APP_PACKAGE));
    }
}
