/*
 * Checks that one logout both finishes a screen registered with LogoutReceiver and leaves the
 * current AuthManager config unauthorized.
 */
package com.renrero.next.activities;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.vk.auth.AuthConfig;
import com.renrero.next.auth.AuthManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LogoutReceiverTest {

    @Test
    public void logoutSignsOutAndClosesRegisteredScreens() {
        // An authorized config is installed first, so the last assertion can pass only if
        // performLogout really clears it.
        AuthManager.setCurrent(new AuthConfig(1, "token", "secret", 0));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LogoutReceiver.register(activity);
        LogoutReceiver.performLogout();
        // Idling the main looper runs any work performLogout posted to it, which is why both
        // checks come after this line.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertFalse(AuthManager.getCurrent().isAuthorized());
    }
}
