/*
 * Builds MainActivity under Robolectric with the enableDrawer preference on, clicks the view whose
 * text is Games, and then checks the fragment that the navigation delegate holds.
 */
package com.renrero.next.ui.navigation;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;

import com.renrero.next.ApiServerTest;
import com.renrero.next.MainActivity;
import com.renrero.next.fragments.GamesFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** With the drawer on, the main screen has the main menu beside it, and a menu item opens its screen. */
public class NavigationBackHandlerTest extends ApiServerTest {

    @Test
    public void theGamesItemOpensTheGamesCatalogue() {
        signIn(1);
        // The preference is committed synchronously before the activity is built, so that setup
        // reads the drawer setting.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("enableDrawer", true).commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling the main looper runs the work posted during setup and, later, during the click,
        // before the next step looks at the views.
        shadowOf(Looper.getMainLooper()).idle();
        findText(activity.getWindow().getDecorView(), "Games").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getNavigationDelegate().getCurrentFragment() instanceof GamesFragment);
    }
}
